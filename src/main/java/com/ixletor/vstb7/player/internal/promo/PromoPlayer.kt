package com.ixletor.vstb7.player.internal.promo

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger

const val SEEK_ADJUST_VALUE = 1000

/**
 * Top-level property built once and shared by every promo player log call, under one tag.
 */
val defaultPlayerLogger = FoundationFactory.defaultPlatformFactory()
    .loggerWith {
        tag("FL_PROMO_PLAYER")
        prefixCallSiteInfo(true)
        maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
    }
