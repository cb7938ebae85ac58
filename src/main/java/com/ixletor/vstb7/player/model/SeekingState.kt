/*
 * Two-valued seeking flag reported together with playback and buffering state.
 */
package com.ixletor.vstb7.player.model

enum class SeekingState {
    ACTIVE, INACTIVE
}
