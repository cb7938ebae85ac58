/*
 * Draws the playback strip under a short-form video: a thin seek bar with a remaining-time label,
 * and below it an episode pill that opens an episode selector sheet. Progress comes in as
 * sliderValue and is divided by duration to get a 0..1 fraction, which drives the slider. Dragging
 * writes that fraction back and seeks the player to the matching position in milliseconds.
 * Pressing the pill sets local showEpisodes state, which shows EpisodeSelectorSheet until its
 * dismiss callback clears the flag again.
 */
package com.ixletor.vstb7.shorts.internal.compose.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color as GraphicsColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import com.ixletor.vstb7.shorts.R
import com.ixletor.vstb7.shorts.internal.PlayerManager
import com.ixletor.vstb7.shorts.internal.compose.OverlayUiStateCallbacks
import com.ixletor.vstb7.shorts.internal.compose.atoms.EpisodeSelectorSheet
import com.ixletor.vstb7.shorts.internal.model.ImageMetadata
import com.ixletor.vstb7.shorts.internal.model.ImageProvider
import com.ixletor.vstb7.shorts.internal.model.OverlayUiState
import com.ixletor.vstb7.shorts.internal.theme.Color
import com.ixletor.vstb7.shorts.internal.theme.Type
import com.ixletor.vstb7.shorts.internal.util.formatRemainingTime
import com.ixletor.vstb7.shorts.model.MicrodramaCallbacks
import com.ixletor.vstb7.shorts.model.MicrodramaContentData
import com.ixletor.vstb7.shorts.model.MicrodramaMetadata
import com.ixletor.vstb7.shorts.model.MicrodramaUserStatus

/**
 * Milliseconds in one second.
 */
internal const val MILLI_TO_SECONDS_FACTOR = 1000

/**
 * Seconds in one minute.
 */
internal const val SECONDS_TO_MINUTES_FACTOR = 60

/**
 * Seconds in one hour.
 */
internal const val SECONDS_TO_HOURS_FACTOR = 3600

/**
 * duration must parse as a number, because toFloat and toLong throw NumberFormatException on
 * anything else; seeking treats it as milliseconds. When enabled is false, drags neither move the
 * bar nor seek.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BottomBar(
    duration: String,
    totalEpisodes: Int,
    currentEpisode: Int,
    sliderValue: Float,
    modifier: Modifier = Modifier,
    playerManager: PlayerManager? = null,
    pageIndex: Int,
    data: MicrodramaContentData,
    player: ExoPlayer?,
    callbacks: MicrodramaCallbacks,
    onEpisodeSelected: (Int) -> Unit,
    overlayUiState: OverlayUiState,
    overlayUiStateCallbacks: OverlayUiStateCallbacks,
    enabled: Boolean = true
) {

    // True while the episode sheet is shown; it is set by the pill and cleared only by the sheet's
    // dismiss callback.
    var showEpisodes by remember { mutableStateOf(false) }
    // Holds the progress fraction in 0..1 that is passed to Slider as its value, not a size in dp.
    var sliderFraction by remember { mutableFloatStateOf(0f) }
    // Target track thickness in dp: 2 at rest, 8 while dragging, and 3 once a drag ends.
    var sliderHeightTarget by remember { mutableFloatStateOf(2f) }

    // Eases the track thickness toward sliderHeightTarget over 200 ms, so switching between 2, 8
    // and 3 dp does not snap.
    val animatedSliderHeight by animateFloatAsState(
        targetValue = sliderHeightTarget,
        animationSpec = tween(durationMillis = 200),
        label = "slider height animation"
    )

    // Keyed only on sliderValue, so a new duration alone does not recompute the fraction until
    // sliderValue changes.
    LaunchedEffect(sliderValue) {
        // Guards against dividing by zero; with a duration of zero or less, the bar keeps its last
        // fraction.
        if (duration.toFloat() > 0f) {
            // Example: a sliderValue of 18000 with a duration of "36000" gives 0.5, so the bar is
            // half filled.
            sliderFraction = sliderValue / duration.toFloat()
        }
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 10.dp)
            .background(GraphicsColor.Transparent)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The thumb is an empty lambda and its colors are transparent, so only the custom
            // two-layer track is visible.
            Slider(
                value = sliderFraction,
                onValueChange = { newValue ->
                    if (enabled) {
                        // Grows the track to 8 dp while the finger moves; onValueChangeFinished
                        // later settles it at 3 dp.
                        sliderHeightTarget = 8f
                        // Updates the bar at once, instead of waiting for the next sliderValue to
                        // come in through the LaunchedEffect.
                        sliderFraction = newValue
                        // Turns the fraction back into a position. For example, 0.25 of "36000"
                        // seeks to 9000 ms. Nothing is seeked when player is null.
                        player?.seekTo((duration.toFloat() * newValue).toLong())
                    }
                },
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(1.dp))
                    .padding(vertical = 12.dp)
                    .height(2.dp),
                onValueChangeFinished = {
                    sliderHeightTarget = 3f
                },
                colors = SliderDefaults.colors(
                    thumbColor = GraphicsColor.Transparent,
                    activeTrackColor = GraphicsColor.White,
                    activeTickColor = GraphicsColor.Transparent,
                    inactiveTrackColor = GraphicsColor.Gray.copy(alpha = 0.5f),
                    inactiveTickColor = GraphicsColor.Transparent,
                    disabledThumbColor = GraphicsColor.Transparent,
                    disabledActiveTrackColor = GraphicsColor.Transparent,
                    disabledActiveTickColor = GraphicsColor.Transparent,
                    disabledInactiveTrackColor = GraphicsColor.Transparent,
                    disabledInactiveTickColor = GraphicsColor.Transparent
                ),
                interactionSource = remember { MutableInteractionSource() },
                steps = 0,
                thumb = {},
                track = { sliderState ->
                    // Track height follows the animated target while dragging
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(animatedSliderHeight.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(GraphicsColor.Gray.copy(alpha = 0.5f))
                    ) {
                        // Because valueRange is 0..1, the slider value can be used directly as the
                        // width fraction; for example, 0.25 fills a quarter of the track in white.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(sliderState.value)
                                .height(animatedSliderHeight.dp)
                                .background(GraphicsColor.White)
                        )
                    }
                },
                valueRange = 0f..1f
            )
            Spacer(modifier = Modifier.width(8.dp))
            // Reads currentPosition when this composes. That value is not Compose state, so the
            // label changes only when something else recomposes this function, such as a new
            // sliderValue. A null player passes null as the position.
            Text(
                text = formatRemainingTime(
                    duration.toLong(),
                    player?.currentPosition?.toFloat()?.toLong()
                ),
                color = Color.primary,
                style = Type.bodySmall
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp)
        ) {
            // Press state exists only to drive the shrink animation below.
            var isPressed by remember { mutableStateOf(false) }
            // Shrinks the pill's content by 5% while it is held. A damping ratio of 0.5 lets it
            // bounce slightly on release.
            val scale by animateFloatAsState(
                targetValue = if (isPressed) 0.95f else 1f,
                animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
                label = "scale animation"
            )
            // clip and background come before scale, so the rounded background stays full size and
            // only the icon and labels shrink. The pointer area includes the padding that follows.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(4.dp))
                    .background(Color.background_6)
                    .scale(scale)
                    .pointerInput(enabled) {
                        // Press feedback; a release opens the episode selector when enabled
                        awaitPointerEventScope {
                            // Loops for as long as the pointer input is attached, handling one
                            // press per pass.
                            while (true) {
                                awaitFirstDown()
                                isPressed = true
                                // Returns the up change on a normal lift, or null on a
                                // cancellation; only a normal lift reaches the sheet-opening step.
                                val up = waitForUpOrCancellation()
                                isPressed = false
                                if (enabled && up != null) {
                                    showEpisodes = true
                                }
                            }
                        }
                    }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(R.drawable.video_library),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = GraphicsColor.White
                )
                Spacer(modifier = Modifier.width(8.dp))
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "EP-$currentEpisode",
                        color = Color.primary,
                        style = Type.bodyMedium
                    )
                    Text(
                        text = " / EP-$totalEpisodes",
                        color = Color.text_2,
                        style = Type.bodyMedium
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
                Icon(
                    painter = painterResource(R.drawable.downarrow),
                    contentDescription = "Select Episode",
                    modifier = Modifier
                        .size(24.dp)
                        .padding(4.dp),
                    tint = GraphicsColor.White
                )
            }
        }
        // The sheet is composed only while the flag is set; leaving composition removes it.
        if (showEpisodes) {
            // The arguments are positional: title, current and total episode counts, the selection
            // callback, a dismiss callback that clears showEpisodes, and a share callback that
            // does nothing when onShareButtonPressed is null, followed by the content data, the
            // callbacks and the overlay state.
            EpisodeSelectorSheet(
                data.metadata.title,
                currentEpisode,
                totalEpisodes,
                onEpisodeSelected,
                { showEpisodes = false },
                { callbacks.onShareButtonPressed?.invoke() },
                data,
                callbacks,
                overlayUiState,
                overlayUiStateCallbacks
            )
        }
    }
}

/**
 * Preview with enabled set to false and no player, so the bar cannot seek or open the sheet, and
 * the time label gets a null position.
 */
@Preview(showBackground = true)
@Composable
fun BottomBarPreview() {
    BottomBar(
        duration = "36000",
        totalEpisodes = 5,
        currentEpisode = 1,
        sliderValue = 0.5f,
        pageIndex = 0,
        data = MicrodramaContentData(
            emptyList(),
            MicrodramaMetadata(
                id = "1",
                title = "Sample Series",
                description = "This is a sample description for the series.",
                totalEpisodes = 5,
                imageMetadata = ImageMetadata("", "", ImageProvider.QUICKPLAY)
            ),
            MicrodramaUserStatus(false)
        ),
        player = null,
        callbacks = MicrodramaCallbacks(),
        onEpisodeSelected = {},
        overlayUiState = OverlayUiState(),
        overlayUiStateCallbacks = object : OverlayUiStateCallbacks {
            // No-op overlay callbacks; the preview only needs an instance that satisfies the
            // interface.
            override fun onFavoriteChanged(newValue: Boolean) {}

            override fun onMuteChanged(newValue: Boolean) {}
        },
        enabled = false
    )
}
