package com.ixletor.vstb7.player.drm

import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.error.Error

/**
 * An interface for acquiring a DRM key response and providing it the SDK to decrypt DRM content
 */
interface DRMDelegate {

    /**
     * Called to request a DRM key response for a given Asset URL and [DRMKeyRequest].
     * This method must make a synchronous network call and pass the retrieved [ByteArray]
     * or any [Error] encountered via the [callback] parameter.
     *
     * @param assetURL        the URL of the asset the DRM request is related to
     * @param request         the [DRMKeyRequest] to be passed to the DRM system
     * @param callback          the response [Callback] for passing back the resultant [ByteArray]
     *                          or [Error] encountered during the operation. Note that this
     *                          parameter cannot be [null]; but rather must be invoked for any result.
     */
    fun onKeyResponseRequired(assetURL: String, request: DRMKeyRequest, callback: Callback<ByteArray, Error>) {    }


    /**
     * Called to acquire the additional request headers appropriate for a specific DRM License request.
     * These headers are to be included in addition to any DRM headers provided via [DRMKeyRequest.requestHeaders].
     *
     * @return the additional DRM request headers specific to a pending DRM request.
     * Returns an empty and immutable [Map] by default
     */
    suspend fun getDRMLicenseHeaders(): Map<String, String> = emptyMap()


}
