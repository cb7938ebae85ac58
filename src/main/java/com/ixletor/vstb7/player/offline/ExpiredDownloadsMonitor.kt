/*
 * Schedules an exact wake-up alarm at a download's expiration time, whose broadcast reaches
 * ExpiredDownloadAlarmReceiver, which purges that download. maybeStartMonitoring and the
 * no-argument cancelMonitoring apply this to every completed download, while the other two methods
 * handle one download. Pending intents are kept in a map so that a later cancel can find the
 * alarm.
 */
package com.ixletor.vstb7.player.offline

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.offline.model.DownloadState
import com.ixletor.vstb7.util.epochTimeToIso8601UTCDate

class ExpiredDownloadsMonitor(val appContext: Context, val downloadManager: DownloadManager, val downloadLogger: Logger) {
    private val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    /**
     * Keyed by media URL, so two downloads sharing a URL overwrite each other's entry.
     */
    private val expiredDownloadTriggers = mutableMapOf<String, PendingIntent>()

    private fun setLicenseExpiryAlarm(download: Download) {
        val expiryTime = download.expiration
        val logMessage = "DUAL LICENSE EXPIRY:  License will expire on: ${epochTimeToIso8601UTCDate(expiryTime)}"
        downloadLogger.info { logMessage }

        val alarmIntent = Intent(appContext, ExpiredDownloadAlarmReceiver::class.java).apply {
            putExtra("EXPIRED_DOWNLOAD_ID", download.id)
        }
        // The request code is the id's hash, so rescheduling the same download reuses its pending
        // intent and FLAG_UPDATE_CURRENT refreshes its extras.
        val pendingAlarmIntent = PendingIntent.getBroadcast(
            appContext,
            download.id.hashCode(),
            alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        expiredDownloadTriggers[download.mediaURL] = pendingAlarmIntent
        // Setting an alarm again with an equal pending intent replaces the earlier one.
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            expiryTime,
            pendingAlarmIntent
        )
    }

    fun maybeStartMonitoring() {
        downloadManager.getAllDownloads().forEach { download ->
            if (download.state == DownloadState.COMPLETED) {
                downloadLogger.trace { "DUAL LICENSE EXPIRY:  Starting license expiry monitoring for download: ${download.id}" }
                setLicenseExpiryAlarm(download)
            }
        }
    }

    /**
     * Schedules whatever the download's state, unlike maybeStartMonitoring.
     */
    fun startMonitoring(download: Download) {
        downloadLogger.trace { "DUAL LICENSE EXPIRY:  Starting license expiry monitoring for download: ${download.id}" }
        setLicenseExpiryAlarm(download)
    }

    fun cancelMonitoring(download: Download) {
        expiredDownloadTriggers[download.mediaURL]?.let {
            downloadLogger.trace { "DUAL LICENSE EXPIRY:  Cancelling license expiry monitoring for download: ${download.id}" }
            alarmManager.cancel(it)
        }
        // Runs even when no alarm was stored for this download.
        expiredDownloadTriggers.remove(download.mediaURL)
    }

    fun cancelMonitoring() {
        downloadManager.getAllDownloads().forEach { download ->
            if (download.state == DownloadState.COMPLETED) {
                cancelMonitoring(download)
            }
        }
    }
}
