/*
 * Polls the current downloads of an ExoDownloadManagerAdapter on a dedicated handler thread and
 * passes each one to the adapter's onDownloadProgressChanged. start clears queued messages and
 * posts an immediate tick, and each tick schedules the next one two seconds later while running is
 * true. stop clears the flag and the queue, and shutdown quits the thread so no further ticks run.
 * If the weakly held adapter has been collected, a tick does nothing and does not reschedule, so
 * polling ends.
 */
package com.ixletor.vstb7.player.offline.legacy

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.Download

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

@OptIn(UnstableApi::class)
internal class ExoDownloadProgressUpdater(downloadManagerAdapter: ExoDownloadManagerAdapter) {
    private val handlerThread = HandlerThread("ProgressUpdater")
    /**
     * The reference is weak, so this updater alone does not keep the adapter reachable.
     */
    private val weakExoDownloadManagerAdapter: WeakReference<ExoDownloadManagerAdapter> =
        WeakReference(downloadManagerAdapter)
    private val handler: Handler
    private var running = false

    private val exoDownloadManagerAdapter: ExoDownloadManagerAdapter?
        get() = this.weakExoDownloadManagerAdapter.get()

    init {
        handlerThread.start()
        handler = Handler(handlerThread.looper) { msg: Message? ->
            this.handleMessage(
                msg!!
            )
        }
    }

    @Synchronized
    fun start() {
        // Removing queued ticks first keeps repeated start calls from leaving two tick chains
        // running.
        handler.removeCallbacksAndMessages(null)
        running = true
        handler.sendEmptyMessage(MSG_START_PROGRESS)
    }

    @Synchronized
    fun stop() {
        running = false
        handler.removeCallbacksAndMessages(null)
    }

    fun shutdown() {
        handlerThread.quit()
    }

    private fun handleMessage(msg: Message): Boolean {
        if (msg.what == MSG_START_PROGRESS) {
            val manager = this.exoDownloadManagerAdapter

            if (manager != null) {
                val currentDownloads: List<Download> =
                    manager.exoDownloadManager.currentDownloads

                for (download in currentDownloads) {
                    manager.onDownloadProgressChanged(download)
                }

                // The check runs under the same lock as start and stop, so a stop during the loop
                // prevents the reschedule. hasMessages also prevents a second chain when start has
                // posted a tick in the meantime.
                synchronized(this) {
                    if (running && !handler.hasMessages(MSG_START_PROGRESS)) {
                        handler.sendEmptyMessageDelayed(
                            MSG_START_PROGRESS,
                            TimeUnit.SECONDS.toMillis(2)
                        )
                    }
                }
            }
        }
        // Every message is reported as handled, including any what value other than
        // MSG_START_PROGRESS.
        return true
    }

    companion object {
        private const val MSG_START_PROGRESS = 0
    }
}
