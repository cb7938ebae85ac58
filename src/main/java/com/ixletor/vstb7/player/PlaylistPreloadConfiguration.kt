package com.ixletor.vstb7.player

/**
 * Defaults start preloading 5000 ms before the end, from index 0.
 */
data class PlaylistPreloadConfiguration(

    /**
     * This property will indicate the time duration before the end of the selected content that enables the player to
     * fetch the next content from the playlist.
     */
    val preloadingDurationMs: Long = 5000L,

    /**
     * This property will match the index of the current playing content.
     */
    val currentPlayingIndex: Int = 0
)
