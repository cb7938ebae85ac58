/*
 * Declares the logger shared by the IMA DAI builder, which tags entries, prefixes call-site info
 * and caps verbosity at the default level.
 */
@file:JvmName("IMADaiAdsPlayerBuilderKt")

package com.ixletor.vstb7.player.ima

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger

internal val defaultPlayerLogger: Logger =
    FoundationFactory.defaultPlatformFactory()
        .loggerWith {
            tag("QP_IMA_DAI_ADS_PLAYER")
            prefixCallSiteInfo(true)
            maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
        }
