package com.ixletor.vstb7.shorts.internal

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.shorts.model.Action
import com.ixletor.vstb7.shorts.model.MicrodramaVideo
import com.ixletor.vstb7.shorts.model.PlaybackState
import com.ixletor.vstb7.shorts.model.PlaybackStats

/**
 * Builder class for configuring Microdrama event callbacks.
 *
 * This class holds the callbacks that handle different events during Microdrama playback,
 * such as episode changes, favorite toggles, and playback state changes.
 *
 * All callbacks are optional and can be set individually using the corresponding property setters.
 */
class MicrodramaEventsCallbackBuilder {
    /**
     * Callback triggered when an error occurs during Microdrama playback.
     *
     * Parameters:
     * - First param: The Error object containing error details
     * - Second param: The MicrodramaVideo where the error occurred
     */
    var onError: ((Error, MicrodramaVideo) -> Unit)? = null
    
    /**
     * Callback triggered when the current playback state changes.
     *
     * Parameters:
     * - First param: The new PlaybackState
     * - Second param: PlaybackStats containing information about the playback session
     * - Third param: The MicrodramaVideo whose state changed
     */
    var onPlaybackStateChange: ((PlaybackState, PlaybackStats, MicrodramaVideo) -> Unit)? = null
    
    /**
     * Callback triggered when the back button is pressed.
     */
    var onBackButtonPressed: (() -> Unit)? = null
    
    /**
     * Callback triggered when the episode changes.
     *
     * Parameter: The MicrodramaVideo of the new episode
     */
    var onEpisodeChange: ((MicrodramaVideo) -> Unit)? = null
    
    /**
     * Callback triggered when the favorite button is toggled.
     *
     * Parameter: Boolean indicating the new favorite state (true = favorited, false = unfavorited)
     */
    var onFavoriteToggle: ((Boolean) -> Unit)? = null
    
    /**
     * Callback triggered when an episode requires user entitlement to view.
     *
     * Parameter: The Action object describing the required entitlement
     */
    var onRequireEntitlement: ((Action) -> Unit)? = null
    
    /**
     * Callback triggered when recommendations should be shown.
     *
     * Parameter: The Action object describing the recommendation
     */
    var onShowRecommendation: ((Action) -> Unit)? = null
    
    /**
     * Callback triggered when the share button is pressed.
     */
    var onShareButtonPressed: (() -> Unit)? = null
}
