/*
 * Stores the entitlements when they load successfully and requests the episodes of one season.
 * Every emitted result, loading and errors included, then sets _episodes to the season's cached
 * episodes.
 */
package tv.garrorel.app.presentation.details.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage

internal class SeasonEntitlementCollector(
    private val viewModel: DetailsViewModel,
    private val season: SeasonsModel.Season,
) : FlowCollector<NetworkResult<GetEntitlementsResponseMessage>> {

    override suspend fun emit(
        result: NetworkResult<GetEntitlementsResponseMessage>,
    ) {
        when (result) {
            is NetworkResult.Error,
            is NetworkResult.ErrorAPI,
            is NetworkResult.LoadingState,
            -> Unit

            is NetworkResult.Success -> {
                // The stored entitlement list may be null when Success carries no data.
                viewModel._entitlementList.setValue(result.data)
                viewModel.fetchSeasonEpisodes(season.id)
            }
        }
        // This line is outside the when, so it runs on each emission, after fetchSeasonEpisodes on
        // success.
        viewModel._episodes.setValue(season.episodes)
    }
}
