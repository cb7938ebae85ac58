/*
 * States of a like-status request.
 */
package like

sealed class LikeState {
    object Loading : LikeState()

    class Success(val data: LikedVideos) : LikeState()

    class Error(val error: Throwable) : LikeState()
}

class LikedVideos(val videosId: List<String>)
