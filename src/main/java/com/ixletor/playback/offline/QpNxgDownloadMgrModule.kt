/*
 * Exposes an offline download manager to React Native JavaScript. Every bridge method delegates to
 * one shared DownloadManager and settles its Promise. That manager is the existing singleton, or
 * one created from the application context with the platform's default DRM delegate. Enqueue,
 * purge and shutdown run inside a main-thread coroutine scope, while the other methods run on the
 * calling thread. Download events reach JavaScript only between attachListener and detachListener,
 * which add and remove one long-lived listener object.
 */
package com.ixletor.playback.offline

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.ixletor.ConversionUtils
import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.platform.player.PlatformPlayer
import com.ixletor.vstb7.player.offline.Download
import com.ixletor.vstb7.player.offline.DownloadManager
import com.ixletor.vstb7.player.offline.model.DownloadRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class QpNxgDownloadMgrModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later enqueue, purge and
     * shutdown calls can still start.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /** Local reference to a logger that is created for this class. */
    val logger: Logger = FoundationFactory.defaultPlatformFactory().loggerWith {
        tag("RN-FL-NXG-PLAYER")
        maxVerboseLevel(Logger.Level.WARN)
        prefixCallSiteInfo(true)
    }

    init {
        Log.i("QpNxgDownloadManager", "Download Manager Module created")
    }

    // take singleton instance
    private val downloadManager = DownloadManager.getInstance()
        ?: DownloadManager.create(
            reactContext.applicationContext,
            drmDelegate = PlatformPlayer.defaultDRMDelegate(logger)
        )

    /**
     * One instance is reused so that detachListener removes exactly the object attachListener
     * added.
     */
    private val downloadManagerListener = DownloadManagerListener(reactContext)

    override fun getName(): String = "QpNxgDownloadManager"

    /**
     * Any thrown Exception becomes a rejection, but the block must resolve the promise itself,
     * because its return value is discarded.
     */
    private fun <T> safelyPromise(promise: Promise, block: () -> T) {
        try {
            block()
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun attachListener(promise: Promise) {
        Log.i("QpNxgDownloadManager", "attaching listener")
        downloadManager.addListener(downloadManagerListener)
        promise.resolve(null)
    }

    @ReactMethod
    fun detachListener(promise: Promise) {
        Log.i("QpNxgDownloadManager", "detaching listener")
        downloadManager.removeListener(downloadManagerListener)
        promise.resolve(null)
    }

    @ReactMethod
    fun enqueueDownload(
        downloadRequestJS: ReadableMap,
        promise: Promise,
    ) {
        // The JavaScript map is converted synchronously on the calling thread, before the
        // coroutine starts.
        val downloadRequest = downloadRequestFrom(downloadRequestJS)
        coroutineScope.launch {
            val timeStart = System.currentTimeMillis()
            // Success resolves with the JavaScript form of the enqueued Download; failure rejects
            // with code "-1" and the converted error.
            when (val result = downloadManager.enqueueDownload(downloadRequest)) {
                is Result.Success -> {
                    promise.resolve(
                        result.value.toDownloadJS(),
                    )
                }

                is Result.Failure -> promise.reject(
                    "-1",
                    ConversionUtils.toErrorJS(result.value),
                )
            }
            // Elapsed time is truncated to whole seconds, so 1999 ms logs as 1 second.
            val timeEnd = System.currentTimeMillis()
            Log.i(
                "QpNxgDownloadManager",
                "took ${TimeUnit.MILLISECONDS.toSeconds(timeEnd - timeStart)} seconds for enqueue",
            )
        }
    }

    @ReactMethod
    fun getAllDownloads(promise: Promise) {
        safelyPromise<Unit>(promise) {
            // Before initialisation this rejects with "-1" instead of resolving an empty array.
            if (downloadManager.isInitialized()) {
                promise.resolve(
                    downloadManager.getAllDownloads().toDownloadArrayJS(),
                )
            } else {
                promise.reject("-1", "Download Manager is not initialised.")
            }
        }
    }

    @ReactMethod
    fun getCurrentDownloads(promise: Promise) {
        // Unlike getAllDownloads, there is no initialisation check here, so any exception from the
        // manager reaches JavaScript through safelyPromise.
        safelyPromise<Unit>(promise) {
            promise.resolve(
                downloadManager.getCurrentDownloads().toDownloadArrayJS(),
            )
        }
    }

    @ReactMethod
    fun isInitialized(promise: Promise) {
        promise.resolve(downloadManager.isInitialized())
    }

    @ReactMethod
    fun pauseDownload(
        downloadID: String,
        promise: Promise,
    ) {
        // The id is matched against all downloads; an unknown id does nothing, and the promise
        // still resolves with null.
        val download = downloadManager.getAllDownloads().firstOrNull { it.id == downloadID }
        download?.let {
            downloadManager.pauseDownload(it)
        }
        promise.resolve(null)
    }

    @ReactMethod
    fun pauseDownloads(promise: Promise) {
        safelyPromise<Unit>(promise) {
            downloadManager.pauseDownloads()
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun purgeDownload(
        downloadID: String,
        promise: Promise,
    ) {
        // The lookup and purge run inside the coroutine, and the promise resolves only after
        // purgeDownload returns, whether or not the id matched.
        coroutineScope.launch {
            val download = downloadManager.getAllDownloads().firstOrNull { it.id == downloadID }
            download?.let {
                downloadManager.purgeDownload(download)
            }
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun resumeDownload(
        downloadID: String,
        promise: Promise,
    ) {
        // Uses the same lookup as pauseDownload, so an unknown id is silently ignored and the
        // promise still resolves.
        val download = downloadManager.getAllDownloads().firstOrNull { it.id == downloadID }
        download?.let {
            downloadManager.resumeDownload(it)
        }
        promise.resolve(null)
    }

    @ReactMethod
    fun resumeDownloads(promise: Promise) {
        safelyPromise<Unit>(promise) {
            downloadManager.resumeDownloads()
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun setAutoPurgeOnExpiry(
        enable: Boolean,
        promise: Promise,
    ) {
        // The flag goes straight to the manager, and the promise resolves without waiting on any
        // result.
        downloadManager.updateDownloadsAutoPurgeOnExpiry(enable)
        promise.resolve(null)
    }

    @ReactMethod
    fun shutdown(promise: Promise) {
        // The promise resolves only after shutdown returns inside the coroutine.
        coroutineScope.launch {
            downloadManager.shutdown()
            promise.resolve(null)
        }
    }
}
