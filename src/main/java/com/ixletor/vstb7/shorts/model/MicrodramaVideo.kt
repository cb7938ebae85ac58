package com.ixletor.vstb7.shorts.model

import com.ixletor.vstb7.player.model.MediaType

/**
 * One episode of a microdrama: its stream, its number (counted from 1) and whether the user may
 * play it. A null mediaType is treated as HLS by the callers.
 */
data class MicrodramaVideo(
    val mediaUrl: String,
    val mediaType: MediaType? = null,
    val episodeNumber: Int,
    val isEntitledToPlay: Boolean
)
