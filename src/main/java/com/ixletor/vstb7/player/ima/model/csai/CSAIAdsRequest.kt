/*
 * Client-side ad request holding the ad tag URL, overlay scopes, optional load timeout and
 * language; only adTagUrl can be reassigned.
 */
package com.ixletor.vstb7.player.ima.model.csai

import com.ixletor.vstb7.player.ad.AdOverlayUIScope
import com.ixletor.vstb7.player.ad.AdRequest

data class CSAIAdsRequest(
    override var adTagUrl: String?,
    override val adOverlayUIScopes: List<AdOverlayUIScope> = emptyList(),
    override val loadMediaTimeoutMs: Int? = null,
    override val languageTag: String? = null

) : AdRequest
