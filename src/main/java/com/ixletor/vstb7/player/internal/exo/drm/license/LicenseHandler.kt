/*
 * Declares the offline license operations on downloads. downloadLicense returns raw license bytes
 * and reports failure by throwing IOException, while renewal, info lookup and purging report
 * failure as an Error inside Result.
 */
package com.ixletor.vstb7.player.internal.exo.drm.license

import androidx.media3.exoplayer.offline.DownloadHelper

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.player.offline.Download
import com.ixletor.vstb7.player.offline.model.DownloadRequest
import com.ixletor.vstb7.player.offline.model.LicenseInfo

import java.io.IOException

interface LicenseHandler {
    @Throws(IOException::class)
    suspend fun downloadLicense(
        downloadRequest: DownloadRequest,
        downloadHelper: DownloadHelper
    ): ByteArray

    suspend fun renewLicense(
        download: Download
    ): Result<ByteArray, com.ixletor.vstb7.error.Error>

    suspend fun requestLicenseInfo(
        download: Download
    ): Result<LicenseInfo, com.ixletor.vstb7.error.Error>

    suspend fun purgeLicense(
        download: Download
    ): Result<Unit, com.ixletor.vstb7.error.Error>
}
