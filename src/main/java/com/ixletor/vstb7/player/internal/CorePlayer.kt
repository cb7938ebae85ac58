package com.ixletor.vstb7.player.internal

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger

internal const val CORE_PLAYER_TAG = "CORE_PLAYER"

/**
 * Created on first use and shared afterwards. Every entry carries the CORE_PLAYER tag and
 * call-site info.
 */
internal val defaultCorePlayerLogger by lazy {
    FoundationFactory
            .defaultPlatformFactory()
            .loggerWith {
                tag(CORE_PLAYER_TAG)
                prefixCallSiteInfo(true)
                maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
            }
}
