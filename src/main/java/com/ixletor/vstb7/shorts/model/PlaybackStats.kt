package com.ixletor.vstb7.shorts.model

/**
 * Playback statistics of an episode, in whole seconds; playbackStartedTimeSec is epoch seconds.
 */
data class PlaybackStats(
    val contentDurationSec: Long,
    val watchedDurationSec: Long,
    val playbackStartedTimeSec: Long,
    val currentPositionSec: Long
)
