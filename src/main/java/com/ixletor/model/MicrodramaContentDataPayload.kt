/*
 * The microdrama view's data prop as JS sends it: the episodes, the show's metadata and the user's status.
 */
package com.ixletor.model

data class MicrodramaContentDataPayload(
    val videos: List<Video>?,
    val metadata: Metadata,
    val userStatus: UserStatus,
) {
    data class Video(val mediaUrl: String, val episodeNumber: Int, val mediaType: String?, val isEntitledToPlay: Boolean)

    data class Metadata(
        val id: String,
        val title: String,
        val localizedTitles: Map<String, String>?,
        val description: String?,
        val localizedDescriptions: Map<String, String>?,
        val totalEpisodes: Int,
        val imageMetadata: ImageMetadata,
    )

    data class ImageMetadata(val cover: String, val background: String, val provider: String?)

    data class UserStatus(val isFavorite: Boolean)
}
