/*
 * Handles the alarm broadcast for an expired download license. It reads the download id from the
 * intent extra, looks that download up in the DownloadManager singleton, and purges it on an IO
 * coroutine.
 */
package com.ixletor.vstb7.player.offline

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixletor.vstb7.util.epochTimeToIso8601UTCDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ExpiredDownloadAlarmReceiver : BroadcastReceiver() {
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private fun maybePurgeDownload(downloadID: String) {
        val downloadManager = DownloadManager.getInstance()
        // Searches all downloads, not just current ones; nothing happens if no manager was created
        // or the id is unknown.
        val download = downloadManager?.getAllDownloads()?.find { it.id == downloadID }

        if (downloadManager != null && download != null) {
            coroutineScope.launch(Dispatchers.IO) {
				DownloadManager.defaultLogger.trace { "DUAL LICENSE EXPIRY:  Download removal triggered for ${download.mediaURL} when license expired at ${epochTimeToIso8601UTCDate(download.expiration)}" }
                downloadManager.purgeDownload(download)
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // This key must match the one ExpiredDownloadsMonitor puts in the alarm intent; a missing
        // extra is ignored.
        val downloadID = intent?.getStringExtra("EXPIRED_DOWNLOAD_ID")

        if (downloadID != null) {
            maybePurgeDownload(downloadID)
        }
    }
}
