/*
 * States of a discover list request (newest videos, search).
 */
package discover

import com.miriria.domain.entities.feed.Product
import com.miriria.domain.entities.feed.UserInfo

/**
 * Models a discover list request as Loading, Success holding a DiscoverData, or Error holding the
 * throwable. DiscoverVideo gives every field a default, so an object with unset fields still has
 * an empty id, zero counts and false flags.
 */
sealed class DiscoverState {
    object Loading : DiscoverState()

    class Success(val data: DiscoverData) : DiscoverState()

    class Error(val error: Throwable) : DiscoverState()
}

/**
 * total is kept apart from data, so it can differ from data.size; nothing here ties them together.
 */
class DiscoverData(val total: Int, val data: List<DiscoverVideo>)

/** A video as the discover lists return it. */
class DiscoverVideo(
    val videoId: String = "",
    val title: String? = null,
    val description: String? = null,
    val thumbnailUrl: String? = null,
    val likeCount: Long = 0,
    val viewsCount: Long = 0,
    val commentCount: Long = 0,
    val isLike: Boolean = false,
    val topicId: String? = null,
    val user: UserInfo? = null,
    val userId: String? = null,
    val taggedUsers: List<com.miriria.domain.entities.feed.TaggedUser>? = null,
    val hashtagTitles: List<String>? = null,
    val hashtags: List<String>? = null,
    val products: List<Product>? = null,
    val shoppable: Boolean = false
)
