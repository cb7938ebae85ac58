/*
 * Turns the bookmark lookup for a clicked episode into a playback request. The loading flag is
 * raised while the lookup runs and cleared on success, API error and error, and each of these
 * three results calls onEpisodeClickWithOffset.
 */
package tv.garrorel.app.presentation.details.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.network.model.BookmarkResponse

class EpisodeClickCollector constructor(
    private val viewModel: DetailsViewModel,
    private val episode: SeasonsModel.Season.Episode,
) : FlowCollector<NetworkResult<BookmarkResponse.Data?>> {

    override suspend fun emit(result: NetworkResult<BookmarkResponse.Data?>) {
        when(result) {
            is NetworkResult.Success -> {
                viewModel._loading.postValue(false)
                var offset = 0
                val data = result.data
                // Bookmark offset is in milliseconds; playback expects seconds
                if (data != null && data.episodeId == episode.id) {
                    // A bookmark for a different episode id leaves the offset at 0; integer
                    // division truncates, so 125500 becomes 125.
                    data.offset?.let { offset = (it / 1000) }
                }
                viewModel.onEpisodeClickWithOffset(episode, offset)
            }

            is NetworkResult.ErrorAPI -> {
                // Failures still open the episode, starting from the beginning.
                viewModel._loading.postValue(false)
                viewModel.onEpisodeClickWithOffset(episode, 0)
            }

            is NetworkResult.Error -> {
                viewModel._loading.postValue(false)
                viewModel.onEpisodeClickWithOffset(episode, 0)
            }

            is NetworkResult.LoadingState -> {
                viewModel._loading.postValue(true)
            }
        }
    }
}
