package com.ixletor.vstb7.player.offline.legacy.license

import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType

class DefaultDownloadLicenseHandlerFactory(private val drmDelegate: DRMDelegate, private val logger: Logger) : DownloadLicenseHandlerFactory {

    /**
     * Creates and returns a `DownloadLicenseHandler` that is capable of handling downloads for the specified
     * `MediaType` and `DRMScheme`.
     */
    override fun createLicenseHandler(mediaType: MediaType, drmScheme: DRMScheme): DownloadLicenseHandler {
        // Only DASH with Widevine gets a real handler. Every other media type or scheme pair falls
        // through to a handler whose operations always succeed without doing anything.
        return if (mediaType == MediaType.DASH && drmScheme == DRMScheme.WIDEVINE) {
            DashWidevineDownloadLicenseHandler(drmDelegate, logger)
        } else {
            NoOpDownloadLicenseHandler()
        }
    }
}
