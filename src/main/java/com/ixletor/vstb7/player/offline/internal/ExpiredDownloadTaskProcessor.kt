/*
 * Schedules and cancels WorkManager jobs that run ExpiredDownloadWorker for a download once its
 * expiration time is reached. Each job is unique per download, named "expiry-" plus the download
 * id, so scheduling again replaces the pending job, and cancelling by the same name removes it.
 * The bulk methods walk every download from the DownloadManager but act only on completed ones.
 * The worker learns which download to purge from the id placed in its input data.
 */
package com.ixletor.vstb7.player.offline.internal

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.offline.Download
import com.ixletor.vstb7.player.offline.DownloadManager
import com.ixletor.vstb7.player.offline.model.DownloadState
import java.util.concurrent.TimeUnit

private const val DLE_LOGGER_TAG = "DUAL LICENSE EXPIRY (Task Processor): "

object ExpiredDownloadTaskProcessor {

    /**
     * Schedules a WorkManager task to delete the media file when offline license
     * and content are safe to delete.
     */
    fun scheduleExpiryTask(context: Context, download: Download, downloadLogger: Logger) {
        // Expiration is compared with System.currentTimeMillis, so it is epoch milliseconds; zero
        // or negative means no expiry, and the method returns without scheduling or cancelling
        // anything.
        if (download.expiration <= 0L) {
            downloadLogger.trace { "$DLE_LOGGER_TAG Download ${download.id} has no valid expiration. Skipping expiry task." }
            return
        }

        val now = System.currentTimeMillis()
        // Negative once the expiry has passed; for example, an expiration 10_000 ms after now
        // gives a delay of 10_000 and the job runs in about 10 seconds.
        val delay = download.expiration - now

        // cancelExpiryTask builds the same name, so the two must stay identical for cancellation
        // to find the job.
        val workName = "expiry-${download.id}"
        val inputData = Data.Builder()
            .putString(ExpiredDownloadWorker.KEY_DOWNLOAD_ID, download.id)
            .build()

        if (delay > 0) {
            val expiryWorkRequest = OneTimeWorkRequestBuilder<ExpiredDownloadWorker>()
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .addTag(workName)
                .build()
            // REPLACE cancels any pending job with this name before enqueuing, so rescheduling
            // after an expiration change keeps only the latest time.
            WorkManager.getInstance(context).enqueueUniqueWork(
                workName,
                ExistingWorkPolicy.REPLACE,
                expiryWorkRequest
            )
            // toSeconds truncates, so a delay of 1_999 ms is logged as 1 second.
            downloadLogger.trace {"$DLE_LOGGER_TAG Scheduled expiry worker for download ${download.id} to run in approximately ${TimeUnit.MILLISECONDS.toSeconds(delay)} seconds."}
        } else {
            // A delay of zero or less gets no initial delay, so the purge runs as soon as
            // WorkManager allows.
            downloadLogger.warn {"$DLE_LOGGER_TAG License for download ${download.id} has already expired. Scheduling immediate purge."}
            val oneTimeWorkRequest = OneTimeWorkRequestBuilder<ExpiredDownloadWorker>()
                .setInputData(inputData)
                .addTag(workName)
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(
                workName,
                ExistingWorkPolicy.REPLACE,
                oneTimeWorkRequest
            )
        }
    }

    /**
     * Cancels a scheduled WorkManager task.
     */
    fun cancelExpiryTask(context: Context, download: Download, downloadLogger: Logger) {
        val workName = "expiry-${download.id}"
        WorkManager.getInstance(context).cancelUniqueWork(workName)
        downloadLogger.trace { "$DLE_LOGGER_TAG Cancelled expiry worker for download ${download.id}." }
    }

    fun cancelAllExpiryTasks(context: Context, downloadManager: DownloadManager, downloadLogger: Logger) {
        downloadLogger.trace { "$DLE_LOGGER_TAG Cancelling all pending downloads expiry workers" }

        // Only COMPLETED downloads have their jobs cancelled here; jobs named for downloads in
        // other states are left pending.
        downloadManager.getAllDownloads().forEach { download ->
            if (download.state == DownloadState.COMPLETED)
                cancelExpiryTask(context, download, downloadLogger)
        }
    }

    fun processAllDownloadsForExpiry(
        context: Context,
        downloadManager: DownloadManager,
        downloadLogger: Logger
    ) {
        downloadLogger.trace { "$DLE_LOGGER_TAG Start processing all completed downloads for expiry" }

        // Because scheduling uses REPLACE, calling this repeatedly leaves one job per completed
        // download instead of stacking them.
        downloadManager.getAllDownloads().forEach { download ->
            if (download.state == DownloadState.COMPLETED)
                scheduleExpiryTask(context, download, downloadLogger)
        }
    }
}
