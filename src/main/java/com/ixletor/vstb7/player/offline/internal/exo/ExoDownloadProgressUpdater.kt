package com.ixletor.vstb7.player.offline.internal.exo

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Responsible for obtaining download progress from ExoPlayer
 * and posting progress to [ExoDownloadManagerAdapter]
 * in a timed basis
 */
internal class ExoDownloadProgressUpdater(downloadManagerAdapter: ExoDownloadManagerAdapter) {

    companion object {

        /**
         * Value used to distinguish given message
         */
        private const val MSG_START_PROGRESS: Int = 0
    }

    /**
     * Handler thread for obtaining active downloads
     */
    private val handlerThread: HandlerThread = HandlerThread("ProgressUpdater")

    /**
     * Only keeping weak (i.e: non-strong) reference to parent object to avoid
     * possible memory leaks.
     */
    private val weakExoDownloadManagerAdapter = WeakReference(downloadManagerAdapter)

    /**
     * Handles messages in a different thread. For more information
     * @see [handleMessage]
     */
    private val handler: Handler

    init {
        // The thread must be started before its looper is read, because the looper does not exist
        // until the thread runs.
        handlerThread.start()

        // Binding to this thread's looper means handleMessage, and so every progress callback,
        // runs off the caller's thread.
        handler = Handler(handlerThread.looper) { msg -> handleMessage(msg) }
    }

    /**
     * Accessor to [weakExoDownloadManagerAdapter]
     */
    private val exoDownloadManagerAdapter: ExoDownloadManagerAdapter?
        get() = weakExoDownloadManagerAdapter.get()

    /**
     * Starts this parent object
     */
    @Synchronized
    fun start() {
        // So we won't have duplicate messages attempting to start this
        // in case this has already been started
        handler.removeCallbacksAndMessages(null)

        // The first poll runs right away; later polls are re-posted by handleMessage.
        handler.sendEmptyMessage(MSG_START_PROGRESS)
    }

    /**
     * Stops this parent object
     */
    @Synchronized
    fun stop() {
        // Dropping the pending delayed message breaks the two-second re-post chain.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Shuts down the underlying handler thread
     */
    fun shutdown() {
        // Quitting discards queued messages. After this, messages sent by start are not delivered,
        // so it cannot restart polling.
        handlerThread.quit()
    }

    /**
     * Handles arbitrary messages
     * @return True if the given message has been handled,
     * false otherwise.
     */
    private fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_START_PROGRESS -> {
                // If the adapter has been garbage collected, nothing is re-posted and the polling
                // loop ends on its own.
                exoDownloadManagerAdapter?.run {
                    exoDownloadManager.currentDownloads.forEach {
                        onDownloadProgressChanged(it)
                    }

                    // 2 seconds is 2000 ms between polls. This re-post is what keeps the loop
                    // alive.
                    handler.sendEmptyMessageDelayed(MSG_START_PROGRESS, TimeUnit.SECONDS.toMillis(2))
                }
            }

            else -> {
                // do nothing
            }
        }

        // True is returned for every message, including unknown ones.
        return true
    }
}
