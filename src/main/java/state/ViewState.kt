/*
 * States of the timeline's video-details request.
 */
package state

sealed class ViewState {
    object Loading : ViewState()

    class Success(val data: FeedData) : ViewState()

    class Error(val error: Throwable) : ViewState()
}
