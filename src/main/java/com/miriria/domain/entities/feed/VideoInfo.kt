/*
 * One video of the social feed, as the backend's feed endpoints return it.
 */
package com.miriria.domain.entities.feed

data class VideoInfo(
    val videoId: String = "",
    val title: String? = null,
    val description: String? = null,
    val contentUrl: List<String> = emptyList(),
    val contentType: String? = null,
    val thumbnailUrl: String? = null,
    val likeCount: Long = 0,
    val viewsCount: Long = 0,
    val commentCount: Long = 0,
    var isVideoLike: Boolean = false,
    val topicId: String? = null,
    val user: UserInfo? = null,
    val userId: String? = null,
    val taggedUsers: List<String>? = null,
    val hashtagTitles: List<String>? = null,
    val hashtags: List<String>? = null,
    val status: String? = null,
    val products: List<Product>? = null,
    val shoppable: Boolean = false,
    val soundUrl: String? = null,
    val soundId: String? = null,
    val soundName: String? = null,
    val soundThumbnail: String? = null,
    val commentEnabled: Boolean = true,
    val shareEnabled: Boolean = true,
    val likeEnabled: Boolean = true,
    val downloadEnabled: Boolean = false,
    val repostCount: Long = 0,
    val repost: Boolean = false,
    val originalVideoId: String? = null,
    val contentExpiry: String? = null,
    val allowedRegions: List<String>? = null
)

/** The creator of a video. */
data class UserInfo(val userId: String? = null, val fullName: String? = null, val profileImageUrl: String? = null, val userName: String? = null)

/** A product linked from a video. */
data class Product(val productId: String = "", val title: String? = null, val shoppableLink: String = "")
