package com.ixletor.vstb7.shorts.model

/**
 * Playback states reported through onPlaybackStateChange.
 */
enum class PlaybackState {
    PLAYING, PAUSED, BUFFERING, ERROR, ENDED
}
