package com.ixletor.vstb7.player.model

/**
 * CLOSEST_SYNC applies when the conditions documented on EXACT do not hold.
 */
enum class SeekPreference {
    /**
     *  Allow player to seek to an exact player position if
     *   - The stream is in playing state.
     *   - The stream is being decoded.
     */
    EXACT,
    /**
     *  Allow player to seek to closest sync frame if the above conditions fail to satisfy.
     */
    CLOSEST_SYNC
}
