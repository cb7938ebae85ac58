package com.ixletor.vstb7.player.model

/**
 * Human-Consumable Playback State exposed by [player][Player]
 * The possible [playback state][PlaybackState] cycle of a [Player] would be
 *
 * ```
 * [IDLE] -> [LOADING] -> [LOADED] -> [STARTED] -> [PAUSED] -> [STOPPING] -> [IDLE]
 * ```
 */
enum class PlaybackState {
    IDLE,
    LOADING,
    LOADED,
    STARTED,
    PAUSED,
    /**
     * Transitional state that follows PAUSED in the documented cycle and leads back to IDLE.
     */
    STOPPING
}
