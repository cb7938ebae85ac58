/*
 * Snapshot of player state; every flag starts false, position and duration start at zero, and a
 * null error means none.
 */
package com.ixletor.vstb7.shorts.internal.model

import com.ixletor.vstb7.error.Error

data class PlaybackInfo(
    val isLoaded: Boolean = false,
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val currentPosition: Long = 0L,
    val contentDuration: Long = 0L,
    val streamEnded: Boolean = false,
    val error: Error? = null
)
