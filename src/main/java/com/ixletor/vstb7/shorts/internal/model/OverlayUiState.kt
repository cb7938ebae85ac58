/*
 * Immutable favorite and muted flags of an overlay, both false by default.
 */
package com.ixletor.vstb7.shorts.internal.model

internal data class OverlayUiState(
    val isFavorite: Boolean = false,
    val isMuted: Boolean = false,
)
