/*
 * Draws the microdrama playback overlay inside the base container. When controls are shown, it
 * adds a title bar, a right-hand action bar and a play/pause button. Depending on the flags passed
 * in, it swaps in a loading spinner, or an error alert with a retry button. Visibility comes from
 * the inherited showControls state, and every composition that is not loading records in
 * isErrorInPlaying whether an error is showing. All data and callbacks arrive as parameters, so
 * the class keeps no state of its own beyond what it inherits.
 */
package com.ixletor.vstb7.shorts.internal.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.ixletor.vstb7.shorts.internal.compose.atoms.Alert
import com.ixletor.vstb7.shorts.internal.compose.atoms.LoadingIndicator
import com.ixletor.vstb7.shorts.internal.compose.atoms.PlayPauseButton
import com.ixletor.vstb7.shorts.internal.compose.atoms.RetryButton
import com.ixletor.vstb7.shorts.internal.compose.components.RightBar
import com.ixletor.vstb7.shorts.internal.compose.components.TopBar
import com.ixletor.vstb7.shorts.internal.model.OverlayUiState
import com.ixletor.vstb7.shorts.internal.theme.ViewSize
import com.ixletor.vstb7.shorts.model.MicrodramaCallbacks
import com.ixletor.vstb7.shorts.model.MicrodramaConfig
import com.ixletor.vstb7.shorts.model.MicrodramaMetadata
import com.ixletor.vstb7.shorts.model.MicrodramaUserStatus

internal class MicrodramaOverlay : BaseVideoOverlay() {
    @Composable
    override fun CreateOverlay(
        index: Int,
        metadata: MicrodramaMetadata,
        userStatus: MicrodramaUserStatus,
        config: MicrodramaConfig,
        isPlaying: Boolean,
        onPlaybackResume: (() -> Unit) -> Unit,
        onPlayPauseToggle: () -> Unit,
        callbacks: MicrodramaCallbacks,
        overlayUiState: OverlayUiState,
        overlayUiStateCallbacks: OverlayUiStateCallbacks,
        isLoading: Boolean,
        hasError: Boolean,
        onRetryClick: () -> Unit,
        errorCode: String
    ) {
        // With no arguments the container uses its empty default callbacks, so a tap only toggles
        // the controls.
        OverlayContainer {
            // Fills the container so that the children can align to its corners and edges.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(2f)
                    .align(Alignment.TopStart)
            ) {
                // Reading showControls.value here ties this block to the state, so a tap or the
                // base timer recomposes it and adds or drops the bars.
                if (showControls.value) {
                    // Runs on every composition while the controls are visible, handing the caller
                    // a lambda that hides them; when that lambda runs is up to onPlaybackResume.
                    onPlaybackResume { showControls.value = false }

                    // Top Bar
                    TopBar(
                        title = metadata.title,
                        onBackButtonPressed = { callbacks.onBackButtonPressed?.invoke() },
                    )
                    // Right Side Action
                    RightBar(
                        overlayUiState = overlayUiState,
                        overlayUiStateCallbacks = overlayUiStateCallbacks,
                        callbacks = callbacks,
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                    )

                }

                when {
                    // Loading takes priority: while isLoading is true, none of the alert, retry
                    // button or play/pause button is drawn, even if hasError is also true.
                    isLoading -> {
                        LoadingIndicator()
                    }

                    else -> {
                        if (hasError) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp)
                                    .padding(bottom = 30.dp)
                                    .align(Alignment.BottomCenter),
                                contentAlignment = Alignment.BottomCenter
                            ) {
                                // For example, errorCode "E1" produces "Error: E1 " followed by a
                                // newline and " Something went wrong".
                                val textHeadline = "Error: $errorCode \n Something went wrong"
                                Alert(
                                    errorCode = textHeadline,
                                    modifier = Modifier
                                        .size(
                                            ViewSize.alertWidth,
                                            ViewSize.alertHeight
                                        ),
                                )
                            }
                            // Written during composition, so this flag follows hasError on every
                            // pass that is not loading; while loading, it keeps its last value.
                            isErrorInPlaying.value = true
                        } else {
                            isErrorInPlaying.value = false
                        }

                        // The retry button takes the place of the play/pause button whenever an
                        // error shows, whether or not the controls are visible.
                        if (hasError) {
                            RetryButton(onButtonPress = onRetryClick, true)
                        } else {
                            // Play/pause appears only when the controls are visible and no error
                            // is showing.
                            if (showControls.value) {
                                PlayPauseButton(
                                    isPlaying = isPlaying,
                                    onPlayPauseToggle = { onPlayPauseToggle() })
                            }
                        }
                    }
                }

            }
        }
    }
}
