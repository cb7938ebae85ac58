package com.ixletor.vstb7.player.ima.model.ssai.vod

import com.ixletor.vstb7.player.ad.AdOverlayUIScope
import com.ixletor.vstb7.player.ima.model.ssai.SSAIAdsRequest
import com.ixletor.vstb7.player.model.MediaType

/**
 * VOD SSAI Ads Request
 *
 * @property contentSourceId CMS ID.
 * @property videoId The content ID for VOD SSAI support.
 */
data class VodSSAIAdsRequest(

    override val adsId: String? = null,

    override val apiKey: String? = null,

    override val streamActivityMonitorId: String? = null,

    override val adTagParameters: Map<String, String>? = emptyMap(),

    override val manifestSuffix: String? = null,

    override val contentUrl: String? = null,

    override var adTagUrl: String? = null,

    override val adOverlayUIScopes: List<AdOverlayUIScope> = emptyList(),

    override val loadMediaTimeoutMs : Int = 10000,

    override val format : MediaType = MediaType.DASH,

    override val languageTag: String? = null,

    override val networkCode: String? = null,

    val contentSourceId: String,

    val videoId: String,


) : SSAIAdsRequest
