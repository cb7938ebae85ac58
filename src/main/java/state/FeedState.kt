/*
 * States of the feed requests that answer a video list with its total.
 */
package state

import com.miriria.domain.entities.feed.VideoInfo

sealed class FeedState {
    object Loading : FeedState()

    class Success(val data: FeedData) : FeedState()

    class Error(val error: Throwable) : FeedState()
}

data class FeedData(val total: Int, val listVideo: List<VideoInfo>?)
