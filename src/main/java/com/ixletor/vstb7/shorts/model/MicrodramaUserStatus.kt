package com.ixletor.vstb7.shorts.model

/**
 * The user's status for a microdrama.
 */
data class MicrodramaUserStatus(
    val isFavorite: Boolean
)
