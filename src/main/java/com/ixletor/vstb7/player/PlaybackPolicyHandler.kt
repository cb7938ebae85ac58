package com.ixletor.vstb7.player

import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdPlaybackPolicy
import com.ixletor.vstb7.player.ad.AdTrackingEvent
import com.ixletor.vstb7.player.ad.ContentTimeline
import com.ixletor.vstb7.player.model.SeekPreference

/**
 * Implementations must supply every member except setAdHandlingContext, whose default ignores the
 * ad break list.
 */
interface PlaybackPolicyHandler {
    var adPlaybackPolicy: AdPlaybackPolicy
    
    var player: Player
    
    var listener: Listener?
    
    /**
     * Defines a contextual setter
     */
    fun setAdHandlingContext(adBreaks: List<AdBreakInfo>) {
        //default no implementation
    }
    
    /**
     * Intermediate resolver to sanitize and offset seek points. it should dispatch a SeekPoint Object
     * to the player layer
     */
    fun resolveSeekIntent(positionMs: Long, seekPreference: SeekPreference? = null)
    
    var adTrackingEvent: AdTrackingEvent
    val contentDuration: Long
    
    /**
     * Maps a content position to a player playhead position; getContentPositionForPlayhead maps
     * the other way, both in milliseconds.
     */
    fun getPlayheadForContentPosition(positionMs: Long): Long
    fun getContentPositionForPlayhead(playheadMs: Long): Long
    
    fun playbackInterrupted()
    
    interface Listener {
        fun onContentTimelineAdjustmentRequired(timeOffset: ContentTimeline)
        
        fun onAdSkipAllowed(delay: Int)
    }
    
}
