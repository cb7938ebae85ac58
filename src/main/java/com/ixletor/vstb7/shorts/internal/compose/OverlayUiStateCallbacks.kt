package com.ixletor.vstb7.shorts.internal.compose

/**
 * Reports the overlay's favourite and mute toggles to the holder of the overlay state.
 */
interface OverlayUiStateCallbacks {
    fun onFavoriteChanged(newValue: Boolean)
    fun onMuteChanged(newValue: Boolean)
}
