/*
 * Forwards each page of season episodes into the view model's _episodePageResponse.
 */
package tv.garrorel.app.presentation.details.viewmodel

import androidx.paging.PagingData
import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.SeasonsModel

class FetchSeasonEpisodesCollector(private val viewModel: DetailsViewModel): FlowCollector<PagingData<SeasonsModel.Season.Episode>>{
    override suspend fun emit(value: PagingData<SeasonsModel.Season.Episode>) {
        // Each emission replaces the previous PagingData; nothing is merged.
        viewModel._episodePageResponse.value = value
    }
}
