/*
 * Gives subclasses a DownloadManager.Listener in which every callback only writes a trace message,
 * so a subclass overrides just the events it needs. The injected logger is the only state. The
 * requirements callback logs both the requirements object and the integer of unmet requirements,
 * while the other callbacks log a bare entry marker.
 */
package com.ixletor.vstb7.player.offline.legacy

import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.scheduler.Requirements

import com.ixletor.vstb7.logging.Logger

abstract class ExoDownloadListenerCompat(private val exoLogger: Logger) :
    DownloadManager.Listener {
    override fun onInitialized(downloadManager: DownloadManager) {
        exoLogger.trace { "enter" }
    }

    override fun onDownloadsPausedChanged(downloadManager: DownloadManager, downloadsPaused: Boolean) {
        exoLogger.trace { "enter" }
    }

    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
        exoLogger.trace { "enter" }
    }

    override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
        exoLogger.trace { "enter" }
    }

    override fun onIdle(downloadManager: DownloadManager) {
        exoLogger.trace { "enter" }
    }

    override fun onRequirementsStateChanged(
        downloadManager: DownloadManager,
        requirements: Requirements,
        notMetRequirements: Int
    ) {
        exoLogger.trace { "Requirements state has changed: $requirements" }
        // notMetRequirements is a bit mask of Requirements flags, and it is logged as the raw
        // integer.
        exoLogger.trace { "Requirements that are not met: $notMetRequirements" }
    }
}
