/*
 * Request for server-side ad insertion on live streams, implementing SSAIAdsRequest and adding
 * assetKey and authToken. Inherited fields mostly default to null or empty, while the load timeout
 * defaults to 10000 ms and the format to DASH.
 */
package com.ixletor.vstb7.player.ima.model.ssai.live

import com.ixletor.vstb7.player.ad.AdOverlayUIScope
import com.ixletor.vstb7.player.ima.model.ssai.SSAIAdsRequest
import com.ixletor.vstb7.player.model.MediaType

/**
 * assetKey is the only parameter without a default, so every caller must supply it.
 */
data class LiveSSAIAdsRequest(
    override val adsId: String? = null,
    override val apiKey: String? = null,
    override val streamActivityMonitorId: String? = null,
    override val adTagParameters: Map<String?, String?>? = emptyMap(),
    override val manifestSuffix: String? = null,
    override val contentUrl: String? = null,
    override var adTagUrl: String? = null,
    override val adOverlayUIScopes: List<AdOverlayUIScope> = emptyList(),
    override val loadMediaTimeoutMs: Int = 10000,
    override val format: MediaType = MediaType.DASH,
    override val languageTag: String? = null,
    override val networkCode: String? = null,
    val assetKey: String,
    val authToken: String? = null
) : SSAIAdsRequest
