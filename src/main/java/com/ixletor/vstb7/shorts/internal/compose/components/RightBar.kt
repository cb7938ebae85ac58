/*
 * Lays out a vertical column of overlay controls on the right edge, with a favourite toggle above
 * a mute toggle. Both toggles take their checked state from OverlayUiState and report changes back
 * through OverlayUiStateCallbacks. Favourite changes are also forwarded to the host through
 * MicrodramaCallbacks. The preview renders the bar with default state and empty callbacks.
 */
package com.ixletor.vstb7.shorts.internal.compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.ixletor.vstb7.shorts.internal.compose.OverlayUiStateCallbacks
import com.ixletor.vstb7.shorts.internal.compose.atoms.FavouriteButton
import com.ixletor.vstb7.shorts.internal.compose.atoms.MuteButton
import com.ixletor.vstb7.shorts.internal.model.OverlayUiState
import com.ixletor.vstb7.shorts.model.MicrodramaCallbacks

@Composable
internal fun RightBar(
    overlayUiState: OverlayUiState,
    overlayUiStateCallbacks: OverlayUiStateCallbacks,

    callbacks: MicrodramaCallbacks,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .padding(
                end = 16.dp,
                bottom = 60.dp
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The internal state callback runs first, then the host's onFavoriteToggle; the ?.invoke
        // skips the host call when no listener is set.
        FavouriteButton(
            isFavourite = overlayUiState.isFavorite,
            onFavoriteToggle = { isFavourite ->
                overlayUiStateCallbacks.onFavoriteChanged(isFavourite)
                callbacks.onFavoriteToggle?.invoke(isFavourite)
            }
        )
        // spacedBy adds 16dp on each side of this spacer, so the two buttons end up 16 + 2 + 16 =
        // 34dp apart.
        Spacer(
            modifier = Modifier
                .height(2.dp)
        )
        // Mute changes go only to the internal callbacks; MicrodramaCallbacks gets no mute event.
        MuteButton(
            isMuted = overlayUiState.isMuted,
            onMuteToggle = { isMuted ->
                overlayUiStateCallbacks.onMuteChanged(isMuted)
            }
        )

    }
}

@Composable
@PreviewLightDark
fun RightBarPreview() {
    RightBar(
        overlayUiState = OverlayUiState(),
        overlayUiStateCallbacks = object : OverlayUiStateCallbacks {
            override fun onFavoriteChanged(isFavorite: Boolean) {
            }

            override fun onMuteChanged(isMuted: Boolean) {
            }
        },
        callbacks = MicrodramaCallbacks()
    )
}
