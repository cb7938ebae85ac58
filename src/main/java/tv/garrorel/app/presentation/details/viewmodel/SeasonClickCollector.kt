package tv.garrorel.app.presentation.details.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.SeasonsModel

internal class SeasonClickCollector(
    private val viewModel: DetailsViewModel,
    private val season: SeasonsModel.Season,
) : FlowCollector<Boolean> {

    /**
     * false (a guest) shows the season's cached episodes with every episode but the first locked.
     * true first loads entitlements, then fetches episodes.
     */
    override suspend fun emit(
        value: Boolean,
    ) {
        if (!value) {
            viewModel._episodes.setValue(season.episodes.orEmpty().map { it.copy(isLocked = it.episodeNumber != 1) })
        } else {
            viewModel.getEvergenEntitlementsUseCase
                .execute()
                .collect(SeasonEntitlementCollector(viewModel, season))
        }
    }
}
