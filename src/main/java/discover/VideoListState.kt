/*
 * States of a main-feed page request.
 */
package discover

import com.miriria.domain.entities.feed.VideoInfo

/**
 * Models a main-feed page request as Loading, Success wrapping the page's videos as data.videos,
 * or Error with the throwable.
 */
sealed class VideoListState {
    object Loading : VideoListState()

    class Success(val data: VideoListResponse) : VideoListState()

    class Error(val error: Throwable) : VideoListState()
}

class VideoListResponse(val data: VideoListData)

class VideoListData(val videos: List<VideoInfo>)
