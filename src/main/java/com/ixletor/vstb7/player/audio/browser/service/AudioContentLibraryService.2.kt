package com.ixletor.vstb7.player.audio.browser.service

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger

internal const val AUDIO_MEDIA_LIBRARY_SERVICE_TAG = "AUDIO_MEDIA_LIBRARY_SERVICE"
/**
 * Created on first use, so the platform factory is only asked for a logger when something logs.
 */
internal val audioMediaLibraryServiceLogger by lazy {
    FoundationFactory.defaultPlatformFactory().loggerWith {
        tag(AUDIO_MEDIA_LIBRARY_SERVICE_TAG)
        prefixCallSiteInfo(true)
        maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
    }
}
