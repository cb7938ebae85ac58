/*
 * States of a video event upload (a view).
 */
package detail

sealed class VideoEventState {
    object Loading : VideoEventState()

    class Success(val data: VideoEvent?) : VideoEventState()

    class Error(val error: Throwable) : VideoEventState()
}

class VideoEvent(val success: Boolean, val result: VideoEventResult)

class VideoEventResult(val assetId: String, val eventRefId: Int)
