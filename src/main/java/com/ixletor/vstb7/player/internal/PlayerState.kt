/*
 * Three player states; this enum defines no transitions between them.
 */
package com.ixletor.vstb7.player.internal

internal enum class PlayerState {
    PLAYBACK,
    BUFFERING,
    SEEKING
}
