package tv.garrorel.app.presentation.playback

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse

/**
 * Called from [SeasonsResultCollector] after the seasons list has been
 * fetched and stored into [PlayerViewModel._resourceDomainModel].seasons.
 *
 * Performs the following steps for each emission from
 * [GetEvergenEntitlementsUseCase]:
 *  - [NetworkResult.Success] — stores the entitlements on
 *    [PlayerViewModel._entitlementList], finds the current episode's season
 *    within the seasons of [seasonsResult], posts it to [PlayerViewModel._seasons],
 *    fills in the bookmark/season/episode numbers on [PlayerViewModel._resourceDomainModel],
 *    and then triggers [PlayerViewModel.fetchSeasonEpisodes] for that season.
 *  - [NetworkResult.Error]    — no-op.
 *  - [NetworkResult.ErrorAPI] — no-op.
 *  - [NetworkResult.LoadingState] — no-op.
 *
 * @param seasonsResult The [NetworkResult] from the parent [SeasonsResultCollector],
 *                      passed through so its [SeasonsModel] is available when
 *                      the entitlements emit [NetworkResult.Success].
 */
class EpisodeEntitlementsCollector(
    private val model: PlayerViewModel,
    private val seasonsResult: NetworkResult<SeasonsModel>,
) : FlowCollector<NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>> {
    override suspend fun emit(value: NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>) {
        when (value) {
            is NetworkResult.Success -> {
                model._entitlementList.value = value.data
                // This cast relies on SeasonsResultCollector passing only a Success. Any other
                // result would throw ClassCastException.
                val results = (seasonsResult as NetworkResult.Success<SeasonsModel>).data
                // Stays 0 when the current episode is found in no season, so the first season is
                // used.
                var position = 0
                // There is no early exit. If the id matches in several seasons, the last match
                // decides position and the fields set below.
                results.seasons.forEachIndexed { index, season ->
                    season.episodes?.forEach { episode ->
                        if (episode.id == model._resourceDomainModel.id) {
                            model._seasons.postValue(season)
                            // An existing bookmark content id is kept. Only a missing one is
                            // filled from the matched episode.
                            if (model._resourceDomainModel.bookmarksContentId == null) {
                                model._resourceDomainModel.bookmarksContentId = episode.id
                            }
                            model._resourceDomainModel.seasonInt = season.seasonNumber
                            model._resourceDomainModel.seasonNumber = episode.seasonNumber
                            position = index
                        }
                    }
                }
                if (results.seasons.isNotEmpty()) {
                    // A season with null or empty episodes is flagged empty, but its episodes are
                    // still fetched.
                    model._isEpisodeEmpty.value = results.seasons[position].episodes?.let { it.size < 1 } ?: true
                    model.fetchSeasonEpisodes(results.seasons[position].id)
                } else {
                    model._isEpisodeEmpty.value = true
                }
            }
            else -> Unit
        }
    }
}
