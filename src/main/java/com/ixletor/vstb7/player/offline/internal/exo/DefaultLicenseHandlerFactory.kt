/*
 * Picks the license handler for a download from its media type and DRM scheme.
 */
package com.ixletor.vstb7.player.offline.internal.exo

import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType

/**
 * Default implementation of [LicenseHandlerFactory]
 */
internal class DefaultLicenseHandlerFactory(
    private val drmDelegate: DRMDelegate,
    private val logger: Logger
) : LicenseHandlerFactory {

    /**
     * Only DASH with WIDEVINE gets a real handler, which shares this factory's delegate and
     * logger; every other combination gets the no-op handler.
     */
    override fun createLicenseHandler(mediaType: MediaType, drmScheme: DRMScheme): LicenseHandler {
        return if (mediaType == MediaType.DASH && drmScheme == DRMScheme.WIDEVINE) {
            DashWidevineLicenseHandler(drmDelegate, logger)
        } else {
            NoOpLicenseHandler()
        }
    }
}
