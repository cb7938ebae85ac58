/*
 * Runs offline downloads as a media3 foreground download service built on the shared
 * DownloadManager from DownloadServiceHelper. The base class asks this class for a progress
 * notification built from the current download list, and it gets no Scheduler. Before the manager
 * is returned, a listener is added to it. That listener only traces each manager event through
 * defaultLogger and then calls the interface default, so manager activity reaches the
 * download-service log without changing how downloads behave.
 */
package com.ixletor.vstb7.player.offline.service

import android.app.Notification
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.scheduler.Requirements
import androidx.media3.exoplayer.scheduler.Scheduler
import com.ixletor.vstb7.player.R
import com.ixletor.vstb7.player.offline.service.util.DownloadServiceHelper

/**
 * Service responsible for managing offline downloads.
 *
 */
class DownloadService : androidx.media3.exoplayer.offline.DownloadService(
    FOREGROUND_NOTIFICATION_ID,
    FOREGROUND_NOTIFICATION_UPDATE_INTERVAL_MS,
    "qp_download_channel",
    R.string.downloads_notification_channel_name,
    R.string.downloads_notification_channel_description
) {

    /**
     * Returns the manager shared through DownloadServiceHelper rather than a new one, and attaches
     * downloadStateListener first so that events from then on reach the trace log.
     */
    override fun getDownloadManager(): DownloadManager {
        val downloadManager = DownloadServiceHelper.downloadManager
        //Add our listener to DownloadManager
        downloadManager.addListener(downloadStateListener)
        return downloadManager
    }

    /**
     * Returns null, so the base service has no Scheduler to restart it in the background once
     * unmet requirements become met.
     */
    override fun getScheduler(): Scheduler? {
        return null
    }

    override fun getForegroundNotification(
        downloads: MutableList<Download>,
        notMetRequirements: Int
    ): Notification {
        // Builds the notification with the helper's DownloadNotificationHelper, using the download
        // icon with no content intent and no message. The download list and the unmet Requirements
        // bitmask are passed through unchanged.
        return DownloadServiceHelper.downloadNotificationHelper
            .buildProgressNotification(
                this,
                R.drawable.ic_download,
                null,
                null,
                downloads,
                notMetRequirements
            )
    }

    /**
     * This listener only logs: each callback traces its event and calls the interface default, and
     * none of them acts on downloads. It is held as a property so that one instance is registered
     * in getDownloadManager.
     */
    private val downloadStateListener = object : DownloadManager.Listener {
        override fun onInitialized(downloadManager: DownloadManager) {
            defaultLogger.trace { "DownloadService initialized" }
            super.onInitialized(downloadManager)
        }

        override fun onDownloadsPausedChanged(
            downloadManager: DownloadManager,
            downloadsPaused: Boolean
        ) {
            defaultLogger.trace { "Download is paused: $downloadsPaused" }
            super.onDownloadsPausedChanged(downloadManager, downloadsPaused)
        }

        override fun onDownloadChanged(
            downloadManager: DownloadManager,
            download: Download,
            finalException: Exception?
        ) {
            // Identifies the download by its request URI and logs its numeric Download state. A
            // non-null finalException is logged on its own line.
            defaultLogger.trace { "Download with id: ${download.request.uri} state changed: ${download.state}" }
            if (finalException != null) {
                defaultLogger.trace { "Download error: $finalException" }
            }
            super.onDownloadChanged(downloadManager, download, finalException)
        }

        override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
            defaultLogger.trace { "Download with id: ${download.request.uri} is removed" }
            super.onDownloadRemoved(downloadManager, download)
        }

        override fun onIdle(downloadManager: DownloadManager) {
            defaultLogger.trace { "DownloadService is idle" }
            super.onIdle(downloadManager)
        }

        override fun onRequirementsStateChanged(
            downloadManager: DownloadManager,
            requirements: Requirements,
            notMetRequirements: Int
        ) {
            // Both values are Requirements bitmask integers, logged raw and not decoded into flag
            // names.
            defaultLogger.trace { "DownloadService requirements state changed: ${requirements.requirements}" }
            defaultLogger.trace { "Not met requirements: $notMetRequirements" }
            super.onRequirementsStateChanged(downloadManager, requirements, notMetRequirements)
        }

        override fun onWaitingForRequirementsChanged(
            downloadManager: DownloadManager,
            waitingForRequirements: Boolean
        ) {
            defaultLogger.trace { "DownloadService is waiting for requirements changed: $waitingForRequirements" }
            super.onWaitingForRequirementsChanged(downloadManager, waitingForRequirements)
        }
    }
}
