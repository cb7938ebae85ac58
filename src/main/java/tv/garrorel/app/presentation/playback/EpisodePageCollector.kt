package tv.garrorel.app.presentation.playback

import androidx.paging.PagingData
import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.SeasonsModel

/**
 * Receives a new [PagingData] page of episodes and forwards it to
 * [PlayerViewModel._episodePageResponse].
 */
class EpisodePageCollector(private val model: PlayerViewModel) : FlowCollector<PagingData<SeasonsModel.Season.Episode>> {
    override suspend fun emit(value: PagingData<SeasonsModel.Season.Episode>) {
        // Each emission replaces the previous PagingData rather than adding to it.
        model._episodePageResponse.value = value
    }
}
