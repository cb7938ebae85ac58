package com.ixletor.vstb7.player.model

/**
 * Both defaults apply with no arguments: fallback on, decoder kept in background. Equality
 * compares both flags.
 */
data class DecoderConfiguration(
    /**
     * Whether decoder fall back is supported.
     */

    val enableDecoderFallback: Boolean = true,

    /**
     * Whether Release decoder on background is required.
     */

    val releaseDecoderOnBackground: Boolean = false
    )
