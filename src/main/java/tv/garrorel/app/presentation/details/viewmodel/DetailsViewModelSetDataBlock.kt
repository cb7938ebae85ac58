/*
 * Prepares the details screen for the current resource. It clears episode, season and
 * episode-count state, loads seasons for series and episodes, calls setWatchBtnTxt with the stored
 * offset, and then fires analytics in a separate coroutine. The season flow is collected inline,
 * so invoke suspends until that flow completes before the analytics job is launched. The launched
 * job runs in scope and does not hold up the caller.
 */
package tv.garrorel.app.presentation.details.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.garrorel.app.domain.model.NetworkResult

class DetailsViewModelSetDataBlock(
    private val viewModel: DetailsViewModel,
    private val isComingFromActivityResult: Boolean
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Clearing first keeps lists from a previous item from lingering while the new request
        // runs.
        viewModel._episodes.postValue(listOf())
        viewModel._seasons.postValue(listOf())
        viewModel._tvEpisodesSize.postValue(null)

        // Only "tvseries" and "tvepisode" request seasons. A null name or type skips the request,
        // and so does any non-Success result. In those cases setWatchBtnTxt is not called, because
        // for these types it sits inside the Success branch.
        if (viewModel._resourceDomainModel.type == "tvseries" || viewModel._resourceDomainModel.type == "tvepisode") {
            val name = viewModel._resourceDomainModel.name
            if (name != null) {
                val type = viewModel._resourceDomainModel.type
                if (type != null) {
                    viewModel.getSeriesUseCase.execute(name, type).collect {
                        when (it) {
                            is NetworkResult.Error -> {
                                viewModel._loading.postValue(false)
                                viewModel.iNewRelicUtil.error(it.exception)
                            }

                            is NetworkResult.Success -> {
                                viewModel._loading.postValue(false)
                                // Seasons are stored on the model as well as posted, so later
                                // reads of _resourceDomainModel see them.
                                viewModel._resourceDomainModel.seasons = it.data.seasons
                                viewModel._seasons.postValue(it.data.seasons)
                                // With at least one season, it waits 100 ms and then fetches
                                // episodes for seasons[0] only; an empty list skips both steps.
                                if (it.data.seasons.isNotEmpty()) {
                                    delay(100)
                                    viewModel.fetchSeasonEpisodes(it.data.seasons[0].id)
                                }
                                viewModel.setWatchBtnTxt(viewModel._resourceDomainModel.offsetPosition)
                            }

                            is NetworkResult.LoadingState -> {
                                viewModel._loading.postValue(true)
                            }

                            is NetworkResult.ErrorAPI -> {
                                viewModel._loading.postValue(false)
                            }
                        }
                    }
                }
            }
        } else {
            viewModel.setWatchBtnTxt(viewModel._resourceDomainModel.offsetPosition)
        }
        scope.launch {
            // the model is taken before the optional delay
            val resource = viewModel._resourceDomainModel
            // Coming back from an activity result makes the events wait 1000 ms; otherwise they
            // fire at once.
            if (isComingFromActivityResult)
                delay(1000)

            viewModel.iNewRelicUtil.detailsRelicEvent(viewModel._resourceDomainModel)
            // CleverTap content event
            viewModel.iClevertap.onContent(
                resource.id,
                resource.localizedName,
                resource.contentGenre.joinToString(","),
                resource.cast.map { it.name }
                    .joinToString(","),
                resource.endTime,
                resource.name,
                resource.seasonNumber,
                resource.containerName,
                resource.serachItemPositon,
                resource.directors.map { it.name }
                    .joinToString(","),
                resource.episodeInt,
                resource.id,
                resource.containerType,
                resource.type,
                resource.isFreeContent,
            )
        }
    }
}
