/*
 * Bridges a React Native JavaScript layer to a native cast session, and initWithConfig must run
 * first to create the CastManager, since every other call reaches the cast player through it and
 * does nothing while it is null. authorizeUserData fetches a user access token through the
 * platform authorizer, stores it in authToken and registers it with the cast manager. castMedia
 * later builds the cast asset with that stored token, so authorization is expected to come before
 * casting. Playback and state calls move onto the main dispatcher before touching the player and
 * settle the JavaScript promise from there.
 */
package com.ixletor.cast

import android.net.Uri
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage
import com.ixletor.CastAuthConfig
import com.ixletor.ConversionUtils
import com.ixletor.playback.PlaybackConversionUtils
import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.cast.CastManager
import com.ixletor.vstb7.cast.model.CastAsset
import com.ixletor.vstb7.cast.model.CastPlatformAsset
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.UserAuthorizationData
import com.ixletor.vstb7.platform.model.ConsumptionType
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.TrackVariantInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.Locale

class QPNxgCastAuthorizerModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    /**
     * Stays null until initWithConfig runs; every safe-call chain below is a no-op before that,
     * and isConfigured reports exactly this nullness.
     */
    private var castManager: CastManager? = null
    /**
     * Tagged with the module name, capped at WARN verbosity, and prefixed with call-site info on
     * each message.
     */
    private val logger = FoundationFactory.defaultPlatformFactory().loggerWith {
        this.tag("QPNxgCastAuthorizer")
        this.maxVerboseLevel(Logger.Level.WARN)
        this.prefixCallSiteInfo(true)
    }
    /**
     * One listener instance is kept, so detachListener removes the same object that attachListener
     * added.
     */
    private var listener = CastPlayerListener(reactContext)
    /**
     * Shared across calls: it is registered on each CastManager that initWithConfig creates.
     */
    private val castManagerStateListener = CastStateListener(reactContext)

    /**
     * Provides the name of the native module.
     */
    override fun getName(): String {
        // JavaScript looks the module up by this string, so renaming it breaks the JS side.
        return "QPNxgCastAuthorizer"
    }

    @ReactMethod
    fun initWithConfig(promise: Promise) {
        logger.debug { "initWithConfig" }
        // A repeated call disposes the previous manager on Main and builds a fresh one, and the
        // shared state listener is registered on the new instance.
        castManager?.let { previous ->
            CoroutineScope(Dispatchers.Main).launch { previous.dispose() }
        }
        castManager = CastManager(reactContext.applicationContext).apply {
            registerCastManagerStateListener(castManagerStateListener)
        }
        promise.resolve(null)

    }

    @ReactMethod
    fun isConfigured(promise: Promise) {
        logger.debug { "isConfigured" }
        promise.resolve(castManager != null)
    }

    @ReactMethod
    fun attachListener(promise: Promise) {
        logger.debug { "attachListener" }
        // Listener changes run on the main dispatcher, the same one every other player call here
        // uses.
        CoroutineScope(Dispatchers.Main).launch {
            castManager?.castPlayer?.addListener(listener)
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun detachListener(promise: Promise) {
        logger.debug { "detachListener" }
        CoroutineScope(Dispatchers.Main).launch {
            castManager?.castPlayer?.removeListener(listener)
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun dispose(promise: Promise) {
        logger.debug { "dispose" }
        // castManager is cleared before the launched dispose, so isConfigured reports false
        // afterwards.
        val manager = castManager
        castManager = null
        CoroutineScope(Dispatchers.Main).launch {
            manager?.dispose()
        }

        // Resolves right away, without waiting for the launched dispose to run.
        promise.resolve(null)
    }

    @ReactMethod
    fun getCastPlaybackState(promise: Promise) {
        logger.debug { "getCastPlaybackState" }
        try {
            CoroutineScope(Dispatchers.Main).launch {
                val state =
                    castManager?.castPlayer?.playbackState?.let { castManager?.castPlayer?.playbackState?.name.toString() } ?: ""
                promise.resolve(state)
            }
        } catch (ex: RuntimeException) {
            promise.reject(ex)
        }
    }

    @ReactMethod
    fun getCastState(promise: Promise) {
        logger.debug { "getCastState" }
        try {
            CoroutineScope(Dispatchers.Main).launch {
                // Cast framework state codes: 1 no devices, 2 not connected, 3 connecting, 4 connected
                when (castManager?.castContext?.castState) {
                    1 -> {
                        promise.resolve("noDevicesAvailable")
                    }

                    2 -> {
                        promise.resolve("notConnected")
                    }

                    3 -> {
                        promise.resolve("connecting")
                    }

                    4 -> {
                        promise.resolve("connected")
                    }

                    else -> {
                        // Also reached when castManager or its castContext is null, so JS receives
                        // null.
                        promise.resolve(null)
                    }
                }
            }
        } catch (ex: RuntimeException) {
            promise.reject(ex)
        }
    }

    @ReactMethod
    fun showExpandedControls(disableLiveProgressbar: Boolean, promise: Promise) {
        // Only logs; no cast action is taken, and the promise resolves at once.
        logger.debug { "Not supported" }
        promise.resolve(null)
    }

    @ReactMethod
    fun authorizeUserData(request: ReadableMap, promise: Promise) {
        logger.debug { "authorizeUserData" }
        // The nested platformClient map is converted before the device ID is checked.
        val platformClient = ConversionUtils.platformClientFrom(request.getMap("platformClient"))
        val deviceID = request.getString("castDeviceID")
        // A null or blank castDeviceID stops here with a warning and a rejected promise, before
        // any token is requested.
        if (deviceID.isNullOrBlank()) {
            logger.warn { "castDeviceID not found" }
            promise.reject("E_AUTHORIZATION", "castDeviceID not found")
            return
        }
        if (PlatformAuthorizer.getInstance()?.userAuthorizationDelegate == null) {
            promise.reject("E_AUTHORIZATION", "No user authorization delegate registered")
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            // Suspends until the authorization delegate calls back; the result arrives as Success
            // or Failure through AuthCallbackAdapter.
            when (val result = acquireUserAuthorizationData()) {
                is Result.Success -> {
                    logger.debug { "user access token received." }
                    // Stored in the module field so that startCasting can embed it in the
                    // CastAsset later.
                    authToken = result.value.accessToken
                    // The coroutine already runs on Main, so this switch keeps the same
                    // dispatcher.
                    withContext(Dispatchers.Main) {
                        castManager?.registerUserData(platformClient, deviceID, authToken)
                    }
                    promise.resolve(null)
                }

                is Result.Failure -> {
                    logger.warn { "Failed to acquire user access token: ${result.value}" }
                    promise.reject("E_AUTHORIZATION", "Failed to acquire user access token: ${result.value}")
                }
            }
        }
    }

    /**
     * Wraps the callback-based token fetch as a suspend function by handing the continuation to
     * AuthCallbackAdapter.
     */
    private suspend fun acquireUserAuthorizationData(): Result<UserAuthorizationData, Error> =
        suspendCancellableCoroutine { continuation ->
            acquireUserAuthorizationDataInner(AuthCallbackAdapter(continuation))
        }

    private fun acquireUserAuthorizationDataInner(callback: Callback<UserAuthorizationData, Error>) {
        // Reads the delegate from the PlatformAuthorizer singleton; if either is null, the call
        // ends here without invoking the callback.
        val authorizationDelegate =
            PlatformAuthorizer.getInstance()?.userAuthorizationDelegate ?: return

        // check throws IllegalStateException when the delegate reports neither data nor error;
        // when both are set, data wins.
        authorizationDelegate.fetchUserAuthorizationToken { data, error ->
            check(data != null || error != null) {
                "Either UserAuthorizationData instance or Error instance should be non-null"
            }
            if (data != null) {
                callback.complete(data, null)
            } else if (error != null) {
                callback.complete(null, error)
            }
        }
    }

    @ReactMethod
    fun castMedia(
        request: ReadableMap,
        drm: ReadableMap?,
        analytics: ReadableMap?,
        options: ReadableMap?,
        chapterHelper: ReadableMap?
    ) {
        logger.debug { "castMedia::$request" }
        try {
            CoroutineScope(Dispatchers.Main).launch {
                // A player in the STARTED state is stopped before the new load, so the previous
                // playback ends first.
                if (castManager?.castPlayer?.playbackState == PlaybackState.STARTED) {
                    castManager?.castPlayer?.stop()
                }
                try {
                    // Merges the five JS maps into one CastAuthConfig; drm, analytics, options and
                    // chapterHelper may be null.
                    val config = ConversionUtils.castAuthConfigFrom(
                        request,
                        drm,
                        analytics,
                        options,
                        chapterHelper
                    )
                    startCasting(config)
                } catch (ex: RuntimeException) {
                    logger.warn { "Failed to start casting: ${ex.message}" }
                }
            }
        } catch (ex: RuntimeException) {
            // failures to start casting are ignored
        }
    }

    private fun startCasting(config: CastAuthConfig) {
        logger.debug { "startCasting" }
        // The whole asset build is skipped when there is no manager or player.
        castManager?.castPlayer?.apply {
            // consumptionType is upper-cased with Locale.ROOT before valueOf, so "live" is looked
            // up as "LIVE" whatever the device locale; a name with no matching constant throws
            // IllegalArgumentException.
            val contentAsset = CastPlatformAsset(
                config.mediaId,
                ConsumptionType.valueOf(
                    config.consumptionType.uppercase(
                        Locale.ROOT
                    )
                ),
                config.catalogType.lowercase(Locale.ROOT),
                config.mediaType,
                config.drmType,
                config.playbackMode,
                config.eventId,
                config.startTime,
                config.endTime,
                config.initialPlaybackPositionMs,
                config.urlParameters,
            )
            // Takes the token stored by authorizeUserData; until that succeeds, authToken still
            // holds its initial value.
            val castAsset = CastAsset(
                authToken, contentAsset,
                config.headers,
                config.flAnalyticsData,
                config.videoAnalyticsData,
                null,
                config.metadata,
                config.bookmarkData
            )
            // config.title goes under the cast TITLE metadata key, and config.uri is parsed into a
            // WebImage for the same object.
            val castMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
                putString(MediaMetadata.KEY_TITLE, config.title)
                addImage(WebImage(Uri.parse(config.uri)))
            }
            // loadMedia runs in its own Main coroutine, launched after the asset and metadata are
            // built.
            CoroutineScope(Dispatchers.Main).launch {
                loadMedia(castAsset, castMetadata)
            }
        }
    }

    @ReactMethod
    fun playCast(promise: Promise) {
        logger.debug { "playCast" }
        try {
            CoroutineScope(Dispatchers.Main).launch {
                castManager?.castPlayer?.play()
                // Resolves once play() has returned on Main.
                promise.resolve(null)
            }
        } catch (ex: RuntimeException) {
            promise.reject(ex)
        }
    }

    @ReactMethod
    fun stopCast(promise: Promise) {
        logger.debug { "stopCast" }
        try {
            CoroutineScope(Dispatchers.Main).launch {
                castManager?.castPlayer?.stop()
                promise.resolve(null)
            }
        } catch (ex: RuntimeException) {
            promise.reject(ex)
        }
    }

    @ReactMethod
    fun pauseCast(promise: Promise) {
        logger.debug { "pauseCast" }
        try {
            CoroutineScope(Dispatchers.Main).launch {
                castManager?.castPlayer?.pause()
                promise.resolve(null)
            }
        } catch (ex: RuntimeException) {
            promise.reject(ex)
        }
    }

    @ReactMethod
    fun seek(position: Int, promise: Promise) {
        logger.debug { "seek" }
        try {
            CoroutineScope(Dispatchers.Main).launch {
                // position is passed to the player unchanged.
                castManager?.castPlayer?.seek(position.toLong())
                promise.resolve(null)
            }
        } catch (ex: RuntimeException) {
            promise.reject(ex)
        }
    }

    /**
     * Written by authorizeUserData on Main and read by startCasting when it builds the CastAsset.
     */
    private var authToken: String = ""

    @ReactMethod
    fun setCastPreferredTrackVariant(
        trackVariantTypeJS: String,
        trackVariantInfoJS: ReadableMap,
        promise: Promise
    ) {
        logger.debug { "setCastPreferredTrackVariant" }
        try {
            CoroutineScope(Dispatchers.Main).launch {
                // The type string must match a TrackVariantInfo.Type constant exactly, case
                // included, or the promise is rejected.
                val type = try {
                    TrackVariantInfo.Type.valueOf(trackVariantTypeJS)
                } catch (ex: IllegalArgumentException) {
                    promise.reject(ex)
                    return@launch
                }
                castManager?.castPlayer?.setPreferredTrackVariant(
                    type,
                    PlaybackConversionUtils.trackVariantInfoFrom(trackVariantInfoJS)
                )
                promise.resolve(null)
            }
        } catch (ex: RuntimeException) {
            promise.reject(ex)
        }
    }

}
