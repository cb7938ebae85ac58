package tv.garrorel.app.presentation.details.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.SeasonsModel

internal class SeasonClickCollector(
    private val viewModel: DetailsViewModel,
    private val season: SeasonsModel.Season,
) : FlowCollector<Boolean> {

    /**
     * false shows the season's cached episodes directly. true first loads entitlements, then
     * fetches episodes.
     */
    override suspend fun emit(
        value: Boolean,
    ) {
        if (!value) {
            viewModel._episodes.setValue(season.episodes)
        } else {
            viewModel.getEvergenEntitlementsUseCase
                .execute()
                .collect(SeasonEntitlementCollector(viewModel, season))
        }
    }
}
