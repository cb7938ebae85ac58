package com.ixletor.vstb7.player.internal.exo.drm.license

import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType

/**
 * Creates the [LicenseHandler] that obtains the DRM licence of a download.
 */
internal interface LicenseHandlerFactory {
    fun createLicenseHandler(mediaType: MediaType, drmScheme: DRMScheme): LicenseHandler
}
