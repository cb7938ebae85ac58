/*
 * Shared values for the Brightcove ads builder: the token that buildAsync replaces with a PAL
 * nonce in the media and VMAP URLs, and the default logger for builds.
 */
package com.ixletor.vstb7.player.ad.brightcove

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger

/**
 * Defines a template to identify nonces from PALSession in URLS. These nonces should be replaced by PALSession.
 */
const val PAL_SESSION_NONCE_TOKEN_URL_QUERY_PARAM_TEMPLATE: String = "~pal-nonce~"

/**
 * Default logger used by all [BrightcoveAdsPlayerBuilder] instances when
 * building Player class
 */
val defaultPlayerLogger: Logger = FoundationFactory.defaultPlatformFactory().loggerWith {
    tag("QP_BRIGHTCOVE_ADS_PLAYER")
    prefixCallSiteInfo(true)
    maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
}
