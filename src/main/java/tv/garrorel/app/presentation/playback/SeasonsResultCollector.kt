package tv.garrorel.app.presentation.playback

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.SeasonsModel

/**
 * Receives the full seasons list.
 *
 * On [NetworkResult.Success] it:
 *  1. Stores the seasons on [PlayerViewModel._resourceDomainModel].
 *  2. Chains [GetEvergenEntitlementsUseCase] → [EpisodeEntitlementsCollector]
 *     so the current episode's season and episode numbers can be filled in.
 *
 * On [NetworkResult.Error] it logs the exception to New Relic.
 */
class SeasonsResultCollector(private val model: PlayerViewModel) : FlowCollector<NetworkResult<SeasonsModel>> {
    override suspend fun emit(value: NetworkResult<SeasonsModel>) {
        when (value) {
            is NetworkResult.Success -> {
                // Stored before entitlements are requested. The collector below gets the same
                // Success, which its cast depends on.
                model._resourceDomainModel.seasons = value.data.seasons
                // collect suspends this emit until the entitlements flow completes, so a later
                // seasons emission waits for it.
                model.getEvergenEntitlementsUseCase.execute()
                    .collect(EpisodeEntitlementsCollector(model, value))
            }
            is NetworkResult.Error -> model.iNewRelic.error(value.exception)
            else -> Unit
        }
    }
}
