/*
 * Two-valued buffering flag passed with playback and seeking state in state callbacks.
 */
package com.ixletor.vstb7.player.model

enum class BufferingState {
    ACTIVE, INACTIVE
}
