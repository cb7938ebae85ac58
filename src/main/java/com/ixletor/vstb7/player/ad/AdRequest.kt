package com.ixletor.vstb7.player.ad

/**
 * What every ad request gives the player: the ad tag URL (null for stream-based requests), the
 * views over the ad that stay clickable, the media load timeout and the ad UI language.
 */
interface AdRequest {
    var adTagUrl: String?
    val adOverlayUIScopes: List<AdOverlayUIScope>
    val loadMediaTimeoutMs: Int?
    val languageTag: String?
}
