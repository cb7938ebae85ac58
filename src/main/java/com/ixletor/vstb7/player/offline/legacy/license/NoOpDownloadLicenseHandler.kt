package com.ixletor.vstb7.player.offline.legacy.license

import androidx.media3.exoplayer.offline.DownloadHelper

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.offline.Download
import com.ixletor.vstb7.player.offline.model.DownloadRequest
import com.ixletor.vstb7.player.offline.model.LicenseInfo

/**
 * A `DownloadLicenseHandler` implementation that does nothing when its methods
 * are called. It essentially ignores and handles all operations gracefully.
 */
class NoOpDownloadLicenseHandler : DownloadLicenseHandler {

    /**
     * No-operation. Returns an empty byteArray.
     */
    override suspend fun downloadLicense(downloadRequest: DownloadRequest, downloadHelper: DownloadHelper): ByteArray {
        // Empty rather than null, matching the non-null return type.
        return ByteArray(0)
    }

    /**
     * No-operation. Returns a ZERO licenseInfo.
     */
    override suspend fun requestLicenseInfo(download: Download): Result<LicenseInfo, Error> {
        // Both values are zero, and the call still reports success rather than an Error.
        return Result.Success(LicenseInfo(0L, 0L))
    }

    /**
     * No-operation. Returns an empty byteArray.
     */
    override suspend fun renewLicense(download: Download): Result<ByteArray, Error> {
        // Narrows the interface's nullable ByteArray to non-null and succeeds with an empty array.
        return Result.Success(ByteArray(0))
    }

    /**
     * No-operation. Always returns a successful Unit result.
     */
    override suspend fun purgeLicense(download: Download): Result<Unit, Error> {
        // Succeeds even though nothing is removed.
        return Result.Success(Unit)
    }
}
