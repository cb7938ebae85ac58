/*
 * Runs as a WorkManager job that purges one download whose license expired, finding it by the id
 * in its input data. A missing or empty id and any exception from the purge return failure. A
 * download that no longer exists and a successful purge both return success.
 */
package com.ixletor.vstb7.player.offline.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.offline.DownloadManager
import com.ixletor.vstb7.player.offline.legacy.ExoDownloadManagerAdapter
import com.ixletor.vstb7.util.epochTimeToIso8601UTCDate

class ExpiredDownloadWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    val downloadManager: DownloadManager? = DownloadManager.getInstance()

    /**
     * Construction requires the shared DownloadManager instance to be an ExoDownloadAdapter; any
     * other value makes the cast, and so the worker's creation, fail.
     */
    val logger: Logger = (downloadManager as ExoDownloadManagerAdapter).downloadLogger

    companion object {
        /**
         * The same key is written by ExpiredDownloadTaskProcessor when it builds the input data.
         */
        const val KEY_DOWNLOAD_ID = "download_id_key"
        private const val DLE_LOGGER_TAG = "DUAL LICENSE EXPIRY (Worker): "
    }

    override suspend fun doWork(): Result {
        val downloadId = inputData.getString(KEY_DOWNLOAD_ID)

        if (downloadId.isNullOrEmpty()) {
            logger.error { "$DLE_LOGGER_TAG Missing downloadId in worker input." }
            return Result.failure()
        }

        val download = downloadManager?.getDownloadById(downloadId)
        // Nothing is left to purge, so success ends the job instead of reporting an error.
        if (download == null) {
            logger.warn { "$DLE_LOGGER_TAG Download with ID $downloadId not found for purging." }
            return Result.success()
        }

        logger.trace { "$DLE_LOGGER_TAG Purge triggered for ${download.mediaURL} (ID: $downloadId) when license expired at ${epochTimeToIso8601UTCDate(download.expiration)}" }

        return try {
            // The non-null assertion holds because download could only be found through a non-null
            // downloadManager.
            downloadManager!!.purgeDownload(download)
            logger.trace { "$DLE_LOGGER_TAG Successfully purged download $downloadId." }
            Result.success()
        } catch (e: Exception) {
            logger.error(e) { "$DLE_LOGGER_TAG Error purging download $downloadId." }
            Result.failure()
        }
    }
}
