/*
 * One video of the social feed, as the backend's feed endpoints return it.
 */
package com.miriria.domain.entities.feed

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Sent whole to the full-screen player (extra video_data). */
@Parcelize
data class VideoInfo(
    val videoId: String = "",
    val title: String? = null,
    val description: String? = null,
    val contentUrl: List<ContentUrl> = emptyList(),
    val contentType: String? = null,
    val thumbnailUrl: String? = null,
    val likeCount: Long = 0,
    val viewsCount: Long = 0,
    val commentCount: Long = 0,
    var isVideoLike: Boolean = false,
    val topicId: String? = null,
    val user: UserInfo? = null,
    val userId: String? = null,
    val taggedUsers: List<TaggedUser>? = null,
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
    val allowedRegions: List<String>? = null,
    val labels: List<String>? = null,
    /** bp.ViewType of its page in the home feed (a video, or an ad slot). */
    var viewType: Int = 0,
    /** When the home feed placed it (tells apart two placements of one video). */
    var updatedTimestamp: Long = 0,
    /** GAM targeting of an ad slot, from the video before it. */
    var gamCustomParams: Map<String, String>? = null
) : Parcelable

/** The renditions of a video (the first one is played) and the played duration that the player stores back. */
@Parcelize
data class ContentUrl(val urls: List<String> = emptyList(), var duration: Long = 0) : Parcelable

/** A user mentioned in a video's description. */
@Parcelize
data class TaggedUser(val userId: String? = null, val userName: String = "") : Parcelable

/** The creator of a video. */
@Parcelize
data class UserInfo(
    val userId: String? = null,
    val fullName: String? = null,
    val profileImageUrl: String? = null,
    val userName: String? = null
) : Parcelable

/** A product linked from a video; one with only a call to action shows as a button. */
@Parcelize
data class Product(
    val productId: String = "",
    val title: String? = null,
    val shoppableLink: String = "",
    val productName: String = "",
    val callToAction: String = "",
    val mrp: Int = 0,
    val imageUrl: String = ""
) : Parcelable
