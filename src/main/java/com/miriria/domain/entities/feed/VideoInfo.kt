/*
 * One video of the social feed, as the backend's feed endpoints return it.
 */
package com.miriria.domain.entities.feed

data class VideoInfo(
    val videoId: String? = null,
    val title: String? = null,
    val description: String? = null,
    val contentUrl: String? = null,
    val thumbnailUrl: String? = null,
    var likeCount: Long = 0,
    var viewsCount: Long = 0,
    var commentCount: Long = 0,
    var isLike: Boolean = false
)
