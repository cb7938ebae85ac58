package com.ixletor.vstb7.player.offline.legacy.license

import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType

/**
 * Gives the licence handler for a download's media type and DRM scheme.
 */
interface DownloadLicenseHandlerFactory {
    fun createLicenseHandler(mediaType: MediaType, drmScheme: DRMScheme): DownloadLicenseHandler
}
