/*
 * Acts on an entitlement lookup: on success it checks whether the entitlements available on the
 * account allow the view model's current resource to play. If they do not, the play button is
 * routed to the subscribe screen. If they do, the episode resource is emitted to start the player
 * after the parental level check. Error, API error and loading results are ignored.
 */
package tv.garrorel.app.presentation.details.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.presentation.utils.availableEntitlements
import tv.garrorel.app.presentation.utils.isEntitledToPlay

class EntitlementCollector constructor(
    private val viewModel: DetailsViewModel,
    private val episodeResourceDomainModel: ResourceDomainModel // used for episode playback
): FlowCollector<NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>> {

    override suspend fun emit(value: NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>) {
        when (value) {
            is NetworkResult.Success -> {
                val resource = viewModel._resourceDomainModel
                val available = availableEntitlements(value.data?.accountServiceMessage)
                if (!isEntitledToPlay(resource, available, viewModel.getVodEntitlementUseCase)) {
                    viewModel._playButtonAction.postValue(ButtonAction.SUBSCRIBE_SCREEN)
                } else  {
                    // Any type other than exactly "tvseries" plays straight away, while a series
                    // must first resolve which loaded episode to start from.
                    if (viewModel._resourceDomainModel.type != "tvseries") {
                        viewModel.checkParentLevel { viewModel._startPlayer.emit(episodeResourceDomainModel) }
                    } else {
                        var episode: SeasonsModel.Season.Episode? = null
                        // When a resume position is known, pick the episode that matches both the
                        // offset season and the offset episode numbers; otherwise fall back to the
                        // first episode of the first loaded season.
                        if (
                            viewModel._resourceDomainModel.offsetSeason != null
                            && viewModel._resourceDomainModel.offsetEpisode != null
                        ) {
                            val offsetEpisode = viewModel._resourceDomainModel.offsetEpisode
                            val offsetSeason = viewModel._resourceDomainModel.offsetSeason
                            if (offsetEpisode != null && offsetSeason != null) {
                                episode = viewModel._seasons.value?.filter { it.seasonNumber == offsetSeason }?.firstOrNull()?.episodes?.filter { it.episodeNumber == offsetEpisode }?.firstOrNull()
                            }
                        } else {
                            episode = viewModel._seasons.value?.firstOrNull()?.episodes?.firstOrNull()
                        }
                        // If no episode is found, for example because seasons are not loaded yet
                        // or the offset season 3 is absent, nothing is posted and playback does
                        // not start; a found episode's non-null skip entries replace the
                        // resource's skip metadata first.
                        if (episode != null) {
                            viewModel._resourceDomainModel.skipMetadata = ArrayList(episode.skipMetadata?.filterNotNull() ?: listOf())
                            viewModel.checkParentLevel { viewModel._startPlayer.emit(episodeResourceDomainModel) }
                        }
                    }
                }
            }

            is NetworkResult.ErrorAPI -> {
            }

            is NetworkResult.Error -> {
            }

            is NetworkResult.LoadingState -> {
            }
        }
    }
}
