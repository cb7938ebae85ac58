package com.ixletor.vstb7.util

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import com.ixletor.vstb7.internal.FoundationInternals
import java.io.File

/**
 * Function to compute Storage location to cache required data
 *
 * @param applicationContext [Context]
 * @param directory [String]
 * @return [File]
 * @hide
 */
internal fun computeDiskCacheDir(applicationContext: Context, directory: String): File {
    val storageState = Environment.getExternalStorageState()
    // The internal cache is used only when external storage is both unmounted and removable;
    // otherwise the external cache is used when available, falling back to the internal cache.
    val basePath = if (Environment.MEDIA_MOUNTED != storageState && Environment.isExternalStorageRemovable()) {
        applicationContext.cacheDir.path
    } else {
        applicationContext.externalCacheDir?.path ?: applicationContext.cacheDir.path
    }
    val cacheDir = File(basePath + File.separator + directory)
    cacheDir.mkdirs()
    return cacheDir
}

/**
 * Function to retrieve Storage cache quota
 *
 * @param applicationContext [Context]
 * @param diskCacheDir [File]
 * @return [Long]
 * @hide
 */
internal fun getCacheQuota(applicationContext: Context, diskCacheDir: File): Long? {
    return try {
        var quota: Long? = null
        // API 26 and later ask StorageManager for the system cache quota; older versions use the
        // free space on the volume instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val storageManager = applicationContext.getSystemService(
                StorageManager::class.java
            )!!
            val cacheQuotaSizeInBytes =
                storageManager.getCacheQuotaBytes(storageManager.getUuidForPath(diskCacheDir))
            quota = cacheQuotaSizeInBytes
        } else {
            val statFs = StatFs(diskCacheDir.path)
            // Example: 4096-byte blocks times 1,000,000 available blocks gives 4,096,000,000
            // bytes.
            val available = statFs.blockSizeLong * statFs.availableBlocksLong
            quota = available
        }
        FoundationInternals.logger.trace { "Cache Quota: $quota" }
        quota
    } catch (e: Exception) {
        FoundationInternals.logger.trace { "$e" }
        null
    }
}
