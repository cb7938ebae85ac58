/*
 * Public entry composable. It builds the callback set from the caller's configure lambda, puts the
 * host activity into immersive mode and renders MicrodramaViewContainer with the content, the
 * config, the callbacks and an overlay view model seeded with the favorite status. Immersive mode
 * is reverted when the composable leaves composition.
 */
package com.ixletor.vstb7.shorts

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.shorts.internal.MicrodramaEventsCallbackBuilder
import com.ixletor.vstb7.shorts.internal.compose.MicrodramaViewContainer
import com.ixletor.vstb7.shorts.internal.compose.viewModel.OverlayViewModel
import com.ixletor.vstb7.shorts.internal.util.CommonUtils
import com.ixletor.vstb7.shorts.model.MicrodramaCallbacks
import com.ixletor.vstb7.shorts.model.MicrodramaConfig
import com.ixletor.vstb7.shorts.model.MicrodramaContentData

val logger: Logger = CommonUtils.logger

/**
 * Composable that renders a vertical microdrama player.
 *
 * The microdrama plays in full-screen immersive mode.
 *
 * @param data [MicrodramaContentData] describing the content to play.
 * @param config [MicrodramaConfig] for the view.
 * @param configure Lambda receiving a builder to register event callbacks.
 */
@Composable
fun MicroDramaView(
    data: MicrodramaContentData,
    config: MicrodramaConfig,
    configure: MicrodramaEventsCallbackBuilder.() -> Unit = {}
) {
    val viewModel = remember {
        OverlayViewModel(
            isFavorite = data.userStatus.isFavorite,
        )
    }
    // A favorite value the host passes later goes into the same view model, so its mute flag and
    // the pages' remembered overlay callbacks stay valid.
    LaunchedEffect(data.userStatus.isFavorite) {
        viewModel.updateFavorite(data.userStatus.isFavorite)
    }
    val callbacksBuilder = remember { MicrodramaEventsCallbackBuilder() }
    // configure runs again on every recomposition and mutates this same remembered builder.
    callbacksBuilder.configure()

    // Rebuilt on every recomposition, so it copies the lambdas that configure has just assigned to
    // the builder.
    val callbacks = run {
        MicrodramaCallbacks(
            onEpisodeChange = callbacksBuilder.onEpisodeChange,
            onFavoriteToggle = callbacksBuilder.onFavoriteToggle,
            onRequireEntitlement = callbacksBuilder.onRequireEntitlement,
            onShowRecommendation = callbacksBuilder.onShowRecommendation,
            onError = callbacksBuilder.onError,
            onPlaybackStateChange = callbacksBuilder.onPlaybackStateChange,
            onBackButtonPressed = callbacksBuilder.onBackButtonPressed,
            onShareButtonPressed = callbacksBuilder.onShareButtonPressed
        )
    }

    // The composition's context must itself be an Activity, because a wrapped context makes this
    // cast throw.
    val activity = LocalContext.current as Activity

    SetupImmersiveMode(activity)

    MicrodramaViewContainer(
        data = data,
        config = config,
        callbacks = callbacks,
        viewModel = viewModel,
    )
    // Keyed on Unit, so the effect starts once, and its dispose runs only when MicroDramaView
    // leaves composition, which brings the system bars back.
    DisposableEffect(Unit) {
        onDispose {
            RevertImmersiveMode(activity)
        }
    }
}
