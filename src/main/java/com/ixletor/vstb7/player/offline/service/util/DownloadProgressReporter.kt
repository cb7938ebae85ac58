/*
 * Polls the shared DownloadManager every two seconds on its own background HandlerThread and
 * passes each current download to DownloadMediaController.onDownloadProgressChanged.
 * startProgressReporting creates the thread and a Handler on its looper, then posts the first poll
 * after two seconds. Each poll posts the next one, so the loop runs until stopProgressReporting
 * clears pending messages and quits the thread. A live thread serves as the started flag, so start
 * can be called again after stop.
 */
package com.ixletor.vstb7.player.offline.service.util

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.offline.service.internal.DownloadMediaController
import java.util.concurrent.TimeUnit

/**
 * Utility class to report download progress every 2 seconds.
 */
internal class DownloadProgressReporter(
    val downloadMediaController: DownloadMediaController,
    val logger: Logger
) {
    private var handler: Handler? = null
    private var handlerThread: HandlerThread? = null

    /**
     * Runs on the background thread. The next poll is posted only after forEach finishes, so a
     * slow controller delays later polls instead of overlapping them. Returns true for every
     * message.
     */
    private fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_START_PROGRESS -> {
                // Get current downloads and report progress
                val currentDownloads = DownloadServiceHelper.downloadManager.currentDownloads
                currentDownloads.forEach { download ->
                    downloadMediaController.onDownloadProgressChanged(download)
                }
                // Schedule next progress update in 2 seconds
                handler?.sendEmptyMessageDelayed(MSG_START_PROGRESS, TimeUnit.SECONDS.toMillis(2))
            }
        }
        return true
    }

    /**
     * Start running progress reporting
     */
    internal fun startProgressReporting() {
        if (!isProgressReportingStarted()) {
            handlerThread = HandlerThread(
                "DownloadProgressReporter",
                Process.THREAD_PRIORITY_BACKGROUND
            )
            logger.trace { "Starting Download Progress Reporting" }
            handlerThread?.start()
            // start() has made the thread alive, so its looper exists for the Handler. The first
            // report comes two seconds later, not at once.
            if (isProgressReportingStarted()) {
                handler = handlerThread?.let {
                    Handler(it.looper) { msg ->
                        handleMessage(msg)
                    }
                }
                handler?.sendEmptyMessageDelayed(MSG_START_PROGRESS, TimeUnit.SECONDS.toMillis(2))
            }
        }
    }

    /**
     * Returns true if progress reporting is currently active.
     */
    internal fun isProgressReportingStarted(): Boolean {
        // Copied to a local so the smart cast to non-null holds for isAlive.
        val handlerThread = handlerThread
        return handlerThread != null && handlerThread.isAlive
    }

    /**
     * Stop the progress reporting thread.
     */
    internal fun stopProgressReporting() {
        logger.trace { "Stopping Download Progress Reporting" }
        // Removing all pending messages before quitting ends the self-posting poll. The handler
        // field is kept but gets replaced on the next start.
        handler?.removeCallbacksAndMessages(null)
        val handlerThread = handlerThread
        if (handlerThread != null && handlerThread.isAlive) {
            handlerThread.quit()
        }
        this.handlerThread = null
    }

    companion object {

        private const val MSG_START_PROGRESS = 0
    }
}
