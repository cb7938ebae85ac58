package com.ixletor.vstb7.player.ad.cuepoint

import com.ixletor.vstb7.player.PlaybackPolicyHandler
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.model.PlayerContext

/**
 * Plays cue-point ads over a content player: it follows the playhead through the ad breaks made
 * from the cue points and reports the ad events, under the given player context.
 */
internal interface AdCuePointHandler {
    val adCuePointCategoryPlayerContext: PlayerContext
    val adPlaybackPolicyHandler: PlaybackPolicyHandler?

    fun setAdCuePoints(adCuePoints: List<AdCuePoint>, adCuePointsToAdBreaksMapper: (Map<Double, AdBreakInfo>) -> Unit)

    fun setAdEventListenerProxy(adEventListener: AdEventListener)
}
