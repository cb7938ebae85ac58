package com.ixletor.vstb7.shorts.model

import com.ixletor.vstb7.shorts.internal.model.ImageMetadata

/**
 * Microdrama metadata
 */
data class MicrodramaMetadata(
    val id: String,
    val title: String,
    val localizedTitles: Map<String, String>? = null, // Map<language, title>
    val description: String? = null,
    val localizedDescriptions: Map<String, String>? = null, // Map<language, description>
    val totalEpisodes: Int,
    val imageMetadata: ImageMetadata
)
