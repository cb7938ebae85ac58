/*
 * A license handler that talks to no license server: every call returns success or an empty result
 * at once.
 */
package com.ixletor.vstb7.player.offline.internal.exo

import com.google.android.exoplayer2.offline.DownloadHelper
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.offline.Download
import com.ixletor.vstb7.player.offline.model.DownloadRequest
import com.ixletor.vstb7.player.offline.model.LicenseInfo

/**
 * No-op implementation of [LicenseHandler]
 */
internal class NoOpLicenseHandler : LicenseHandler {

    /**
     * Returns success with both LicenseInfo values set to zero, so callers never take their error
     * path here.
     */
    override suspend fun requestLicenseInfo(download: Download): Result<LicenseInfo, Error> {
        return Result.Success(LicenseInfo(0, 0))
    }

    override suspend fun renewLicense(download: Download): Result<ByteArray, Error> {
        return Result.Success(byteArrayOf())
    }

    override suspend fun purgeLicense(download: Download): Result<Unit, Error> {
        return Result.Success(Unit)
    }

    /**
     * Returns an empty byte array and ignores the request and helper; unlike the other methods its
     * result is not wrapped in Result.
     */
    override suspend fun downloadLicense(downloadRequest: DownloadRequest, downloadHelper: DownloadHelper): ByteArray {
        return byteArrayOf()
    }
}
