/*
 * Holds an overlay's favorite and muted flags in one Compose state object, starting unmuted with
 * the favorite value given to the constructor.
 */
package com.ixletor.vstb7.shorts.internal.compose.viewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.ixletor.vstb7.shorts.internal.model.OverlayUiState

internal class OverlayViewModel(val isFavorite: Boolean) : ViewModel() {

    private val _overlayStates =
        mutableStateOf(OverlayUiState(isFavorite = isFavorite, isMuted = false))

    /**
     * Each read builds a new derived state whose value is the backing MutableState itself, so
     * callers can read and write it.
     */
    val overlayState: State<MutableState<OverlayUiState>>
        get() = derivedStateOf { _overlayStates }

    fun updateFavorite(isFavorite: Boolean) {
        // copy keeps the other flag, so a muted overlay stays muted when favorite changes.
        _overlayStates.value = _overlayStates.value.copy(isFavorite = isFavorite)
    }

    fun updateMuted(isMuted: Boolean) {
        _overlayStates.value = _overlayStates.value.copy(isMuted = isMuted)
    }
}
