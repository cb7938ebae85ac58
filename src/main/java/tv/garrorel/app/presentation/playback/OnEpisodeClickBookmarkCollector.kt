/*
 * Turns the stored bookmark for a clicked episode into a playback start. A loading result shows
 * the loading indicator. Success, API error and transport error all hide it and call
 * PlayerViewModel.onEpisodeClickWithOffset with a start position in seconds, so the episode starts
 * whether or not the lookup succeeds.
 */
package tv.garrorel.app.presentation.playback

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.network.model.BookmarkResponse

/**
 * Flow collector extracted from [PlayerViewModel.onEpisodeClick] that forwards bookmark responses.
 */
class OnEpisodeClickBookmarkCollector(
    private val viewModel: PlayerViewModel,
    private val episode: SeasonsModel.Season.Episode,
) : FlowCollector<NetworkResult<BookmarkResponse.Data?>> {

    override suspend fun emit(value: NetworkResult<BookmarkResponse.Data?>) {
        when (value) {
            is NetworkResult.Success -> {
                // Bookmark offset is in milliseconds; playback starts from seconds
                val offset = value.data?.offset?.div(1000) ?: 0
                viewModel._showLoading.postValue(false)
                viewModel.onEpisodeClickWithOffset(episode, offset)
            }

            is NetworkResult.ErrorAPI -> {
                // A failed lookup still starts the episode, from position 0.
                viewModel._showLoading.postValue(false)
                viewModel.onEpisodeClickWithOffset(episode, 0)
            }

            is NetworkResult.Error -> {
                viewModel._showLoading.postValue(false)
                viewModel.onEpisodeClickWithOffset(episode, 0)
            }

            is NetworkResult.LoadingState -> {
                viewModel._showLoading.postValue(true)
            }
        }
    }
}
