package com.ixletor.vstb7.player.internal.exo.custom.renderer

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory

/**
 * The renderers factory used when the application supplies its own rendering view or surface;
 * it builds the default renderers.
 */
@OptIn(UnstableApi::class)
internal class CustomRenderersFactory(context: Context) : DefaultRenderersFactory(context)
