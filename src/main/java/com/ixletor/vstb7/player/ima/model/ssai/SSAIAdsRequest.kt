package com.ixletor.vstb7.player.ima.model.ssai

import com.ixletor.vstb7.player.ad.AdRequest
import com.ixletor.vstb7.player.model.MediaType

/**
 * An IMA server-side (DAI) stream request: what VOD and live requests share.
 */
interface SSAIAdsRequest : AdRequest {
    val adsId: String?
    val apiKey: String?
    val streamActivityMonitorId: String?
    val adTagParameters: Map<out String?, String?>?
    val manifestSuffix: String?
    val contentUrl: String?
    val format: MediaType
    val networkCode: String?
}
