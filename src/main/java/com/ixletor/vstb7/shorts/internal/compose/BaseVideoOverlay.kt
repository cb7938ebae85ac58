/*
 * Provides the shared shell for video overlays: a full-screen transparent box that flips the
 * shared showControls state on each tap and hides the controls again five seconds after they
 * appear. Subclasses read showControls to decide what to draw and set isErrorInPlaying themselves,
 * while OverlayContainer owns the tap handling and the hide timer.
 */
package com.ixletor.vstb7.shorts.internal.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import com.ixletor.vstb7.shorts.internal.VideoOverlay
import kotlinx.coroutines.delay

internal abstract class BaseVideoOverlay : VideoOverlay {
    /**
     * Held by the overlay instance rather than by a composition, so the tap handler, the timer and
     * subclass content all read and write one object.
     */
    protected var showControls: MutableState<Boolean> = mutableStateOf(false)

    protected var isErrorInPlaying: MutableState<Boolean> = mutableStateOf(false)

    // Toggles the controls on every tap, then notifies the caller
    private fun handleTapGestures(onTap: () -> Unit = {}): Modifier = Modifier.pointerInput(Unit) {
        detectTapGestures(
            onTap = { offset ->
                showControls.value = !showControls.value
                onTap()
            }
        )
    }

    @Composable
    protected fun OverlayContainer(
        onBackButtonPressed: () -> Unit = {},
        onTap: () -> Unit = {},
        content: @Composable BoxScope.() -> Unit
    ) {
        // Delegating to the same state object makes controlsVisible track showControls, so a tap
        // or the timer restarts the effect below.
        var controlsVisible by remember { showControls }

        // Automatically hide controls after delay when showControls changes
        LaunchedEffect(controlsVisible) {
            if (controlsVisible) {
                // Hiding early cancels this wait, and each new show starts a fresh five-second
                // countdown.
                delay(5_000)
                showControls.value = false
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Transparent)
                .then(handleTapGestures(onTap))
        ) {
            content()
        }
    }
}
