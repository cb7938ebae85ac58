package com.ixletor.vstb7.shorts.model

/**
 * Content data structure for microdrama
 */
data class MicrodramaContentData(
    val videos: List<MicrodramaVideo>,
    val metadata: MicrodramaMetadata,
    val userStatus: MicrodramaUserStatus
)
