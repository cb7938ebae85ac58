/*
 * Builds one file-level logger tagged IMA_PLAYER, with call-site prefixes and the default
 * verbosity, and shares it through getLogger().
 */
package com.ixletor.vstb7.player.ima.internal

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger

internal const val IMA_PLAYER_TAG = "IMA_PLAYER"

private val logger = FoundationFactory.defaultPlatformFactory().loggerWith {
    prefixCallSiteInfo(true)
    maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
    tag(IMA_PLAYER_TAG)
}

internal fun getLogger(): Logger = logger
