/*
 * States of a single-video request.
 */
package detail

import com.miriria.domain.entities.feed.VideoInfo

/**
 * Models a single-video request as Loading, Success carrying the parsed response, or Error
 * carrying the throwable. Because the class is sealed, a when over it needs no else branch.
 */
sealed class VideoDetailState {
    object Loading : VideoDetailState()

    class Success(val data: VideoDetailResponse) : VideoDetailState()

    class Error(val error: Throwable) : VideoDetailState()
}

class VideoDetailResponse(val statusCode: Int, val data: VideoDetailData)

class VideoDetailData(val videoData: VideoInfo)
