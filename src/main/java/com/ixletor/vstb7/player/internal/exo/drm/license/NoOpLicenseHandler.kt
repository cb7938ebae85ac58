/*
 * Handles media and DRM pairs without offline license support by reporting success at once with
 * nothing done. Downloading and renewing return empty license bytes, the info lookup returns a
 * LicenseInfo with both fields zero, and purging returns Unit, so callers see no failure for
 * content that needs no license.
 */
package com.ixletor.vstb7.player.internal.exo.drm.license

import androidx.media3.exoplayer.offline.DownloadHelper

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.player.offline.Download
import com.ixletor.vstb7.player.offline.model.DownloadRequest
import com.ixletor.vstb7.player.offline.model.LicenseInfo

/**
 * Takes no action at all.
 */
internal class NoOpLicenseHandler : LicenseHandler {
    override suspend fun downloadLicense(
        downloadRequest: DownloadRequest,
        downloadHelper: DownloadHelper
    ): ByteArray {
        // An empty array rather than an exception, so the download goes ahead without a license.
        return byteArrayOf()
    }

    override suspend fun requestLicenseInfo(download: Download): Result<LicenseInfo, com.ixletor.vstb7.error.Error> {
        // Both values are zero because there is no license to describe.
        return Result.Success(LicenseInfo(0L, 0L))
    }

    override suspend fun renewLicense(download: Download): Result<ByteArray, com.ixletor.vstb7.error.Error> {
        return Result.Success(byteArrayOf())
    }

    override suspend fun purgeLicense(download: Download): Result<Unit, com.ixletor.vstb7.error.Error> {
        return Result.Success(Unit)
    }
}
