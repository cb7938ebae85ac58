package com.ixletor.vstb7.player.offline.legacy.license

import androidx.media3.exoplayer.offline.DownloadHelper

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.offline.Download
import com.ixletor.vstb7.player.offline.model.DownloadRequest
import com.ixletor.vstb7.player.offline.model.LicenseInfo

import java.io.IOException

/**
 * Handles specific license requests and operations for downloads, based on the media and
 * digital rights management (DRM) type.
 */
interface DownloadLicenseHandler {

    /**
     * Downloads the license for a download that has been accepted for the purpose of storing
     * the license for persistent playback. So streaming license are exempted from this method.
     *
     * @param [downloadRequest] The request of the download that the license belongs to.
     * @param [downloadHelper] Instance helps in downloading the license.
     * @return The downloaded license data.
     * @throws [IOException] If an error occurs during network operations or data processing.
     */
    @Throws(IOException::class)
    suspend fun downloadLicense(downloadRequest: DownloadRequest, downloadHelper: DownloadHelper): ByteArray

    /**
     * Requests license information for a given download, including the expiration time
     * and other relevant details.
     *
     * @param download The download that corresponds to the license entry
     * @return A [Result] containing [LicenseInfo], which consists of the expiration time and
     * other relevant metadata if the request is successful, or an [Error] if the process fails.
     */
    suspend fun requestLicenseInfo(download: Download): Result<LicenseInfo, Error>

    /**
     * Attempts to renew the license for a download that is in the `DOWNLOAD_COMPLETE` state.
     * This method returns a DRM response to the caller based on its implementation.
     *
     * @param download The download whose license is to be renewed. Must be in the `DOWNLOAD_COMPLETE` state.
     * @return A [Result] containing a `ByteArray?`, which represents the DRM response on success, or an [Error]
     * indicating the reason for failure.
     */
    suspend fun renewLicense(download: Download): Result<ByteArray?, Error>

    /**
     * Attempts to purge the license for a given download that has already expired or
     * no longer required. This operation removes the stored license data from the device.
     *
     * @param download The [Download] instance specifying the content whose license is to be purged.
     * @return A [Result] object that indicates the outcome of the operation:
     *  - [Result.Success] containing the Unit indicating license is purged
     *  - [Result.Failure] containing an [Error] with the failure reason.
     */
    suspend fun purgeLicense(download: Download): Result<Unit, Error>
}
