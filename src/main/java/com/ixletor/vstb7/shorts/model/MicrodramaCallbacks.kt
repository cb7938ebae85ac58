package com.ixletor.vstb7.shorts.model

import com.ixletor.vstb7.error.Error

/**
 * Callback functions for microdrama events
 */
data class MicrodramaCallbacks(
    val onEpisodeChange: ((MicrodramaVideo) -> Unit)? = null,
    val onFavoriteToggle: ((Boolean) -> Unit)? = null,
    val onRequireEntitlement: ((Action) -> Unit)? = null,
    val onShowRecommendation: ((Action) -> Unit)? = null,
    val onError: ((Error, MicrodramaVideo) -> Unit)? = null,
    val onPlaybackStateChange: ((PlaybackState, PlaybackStats, MicrodramaVideo) -> Unit)? = null,
    val onBackButtonPressed: (() -> Unit)? = null,
    val onShareButtonPressed: (() -> Unit)? = null
)
