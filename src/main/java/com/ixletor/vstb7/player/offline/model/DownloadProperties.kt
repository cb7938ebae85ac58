package com.ixletor.vstb7.player.offline.model

/**
 * Represents the configurable properties related to download operations.
 *
 * @property maxDownloadTasks The maximum number of download tasks allowed.
 * @property maxParallelDownloads The maximum number of downloads that can run concurrently.
 * @property minRetryCount The minimum number of retry attempts for a failed download.
 * @property requirements The list of download requirements (e.g., network)
 *                        that must be met before a download task starts or continues.
 * @property downloadsAutoPurgeOnExpiry Flag to enable or disable automatic purging of
 *                        download records and files that have expired. Default is `false`.
 */
data class DownloadProperties(
    var maxDownloadTasks: Int = DEFAULT_MAX_DOWNLOAD_TASKS,
    var maxParallelDownloads: Int = 3,
    var minRetryCount: Int = 5,
    var requirements: List<DownloadRequirements> = DEFAULT_DOWNLOAD_REQUIREMENTS,
    var downloadsAutoPurgeOnExpiry: Boolean = false
)
