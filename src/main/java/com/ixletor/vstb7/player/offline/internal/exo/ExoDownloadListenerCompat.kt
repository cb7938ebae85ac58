/*
 * Abstract base for ExoPlayer download manager listeners, where every callback only writes a trace
 * line. Subclasses override just the callbacks they act on.
 */
package com.ixletor.vstb7.player.offline.internal.exo

import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.scheduler.Requirements
import com.ixletor.vstb7.logging.Logger

/**
 * Implementation of [DownloadManager.Listener] that only traces the callbacks
 */
internal abstract class ExoDownloadListenerCompat (
    private val exoLogger: Logger
) : DownloadManager.Listener {

    override fun onInitialized(downloadManager: DownloadManager) {
        exoLogger.trace { "enter" }
    }

    override fun onDownloadsPausedChanged(downloadManager: DownloadManager, downloadsPaused: Boolean) {
        exoLogger.trace { "enter" }
    }

    /**
     * finalException is neither inspected nor logged, so a subclass that must react to failed
     * downloads has to override this method.
     */
    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
        exoLogger.trace { "enter" }
    }

    override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
        exoLogger.trace { "enter" }
    }

    override fun onIdle(downloadManager: DownloadManager) {
        exoLogger.trace { "enter" }
    }

    /**
     * notMetRequirements is logged as a raw integer, the bit mask of the requirement flags that
     * are currently unmet, not as names.
     */
    override fun onRequirementsStateChanged(downloadManager: DownloadManager, requirements: Requirements, notMetRequirements: Int) {
        exoLogger.trace { "Requirements state has changed: $requirements" }
        exoLogger.trace { "Requirements that are not met: $notMetRequirements" }
    }
}
