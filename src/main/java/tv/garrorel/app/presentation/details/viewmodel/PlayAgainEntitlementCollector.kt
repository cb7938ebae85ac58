/*
 * Decides what the details screen's play-again action does once an entitlements result arrives.
 * Only a Success result is acted on: its account message is turned into the available entitlements
 * and checked against the current resource. If entitled, non-series content gets its offsets
 * zeroed and the player screen is requested. A series resolves an episode, copies it into the
 * shared resource model and emits that model to start the player. Both paths run inside
 * checkParentLevel, and content that is not entitled leads to the subscribe screen. Every change
 * is made in place on viewModel._resourceDomainModel, so later readers of the view model see the
 * updated values.
 */
package tv.garrorel.app.presentation.details.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage
import tv.garrorel.app.presentation.utils.availableEntitlements
import tv.garrorel.app.presentation.utils.isEntitledToPlay

internal class PlayAgainEntitlementCollector(
    private val viewModel: DetailsViewModel,
) : FlowCollector<NetworkResult<GetEntitlementsResponseMessage>> {

    override suspend fun emit(
        result: NetworkResult<GetEntitlementsResponseMessage>,
    ) {
        // Error, API error and loading results do nothing, so no action is posted until a Success
        // arrives.
        when (result) {
            is NetworkResult.Error,
            is NetworkResult.ErrorAPI,
            is NetworkResult.LoadingState,
            -> Unit

            is NetworkResult.Success -> {
                // result.data may be null, and the safe call then passes null on to
                // availableEntitlements.
                val entitlements = availableEntitlements(
                    result.data?.accountServiceMessage,
                )

                // The check combines the current resource, the entitlements just extracted and the
                // VOD entitlement use case; false leads to the subscribe screen.
                if (isEntitledToPlay(viewModel._resourceDomainModel, 
                        entitlements,
                        viewModel.getVodEntitlementUseCase,
                    )
                ) {
                    // Any type other than exactly "tvseries" takes this branch; the comparison is
                    // case-sensitive.
                    if (viewModel._resourceDomainModel.type != "tvseries") {
                        viewModel._resourceDomainModel.apply {
                            if (type == "tvepisode") {
                                // Episodes keep bookmarks under seriesId when it is set, otherwise
                                // under their own id.
                                bookmarksContentId = seriesId ?: id
                            }
                            // Zeroing both offsets is what sets play-again apart from
                            // PlayButtonEntitlementCollector, which leaves them unchanged.
                            offsetPosition = 0
                            watchedOffset = 0
                        }
                        viewModel.checkParentLevel { viewModel._playButtonAction.postValue(ButtonAction.PLAYER_SCREEN) }
                    } else {
                        // Resume from the bookmarked season and episode, otherwise start at the first episode
                        val episode = if (viewModel._resourceDomainModel.offsetSeason != null &&
                            viewModel._resourceDomainModel.offsetEpisode != null
                        ) {
                            // The locals give the lookups below non-null values; if either
                            // `return` fired, emit would end with no action posted.
                            val episodeNo = viewModel._resourceDomainModel.offsetEpisode ?: return
                            val seasonNo = viewModel._resourceDomainModel.offsetSeason ?: return
                            viewModel._seasons.value?.run {
                                // Example: offsetSeason 2 and offsetEpisode 5 select the first
                                // season numbered 2, then that season's first episode numbered 5;
                                // if either is missing, episode is null.
                                val season = this.filter { season ->
                                    season.seasonNumber == seasonNo
                                }.firstOrNull()
                                season?.episodes?.filter { episode ->
                                    episode.episodeNumber == episodeNo
                                }?.firstOrNull()
                            }
                        } else {
                            // Without a bookmark, the first episode of the first season in list
                            // order is used; the result is null if seasons are not loaded or are
                            // empty.
                            viewModel._seasons.value?.firstOrNull()?.episodes?.firstOrNull()
                        }
                        // When no episode is found, nothing is emitted or posted.
                        if (episode != null) {
                            viewModel._resourceDomainModel.apply {
                                skipMetadata = ArrayList(episode.skipMetadata?.filterNotNull() ?: listOf())
                                id = episode.id
                                name = episode.exId
                                key = episode.key
                                runningTime = episode.runningTime
                                type = episode.type
                                // localizedSeriesTitle must take the series name before the next
                                // line overwrites localizedName with the episode name.
                                localizedSeriesTitle = localizedName
                                localizedName = episode.name
                                seasonInt = episode.seasonNumber
                                seasonNumber = episode.seasonNumber
                                offsetPosition = 0
                                watchedOffset = 0
                                bookmarksContentId = episode.contentId
                                bookmarksSeasonId = episode.seasonId
                                episodeInt = episode.episodeNumber
                                providerName = episode.providerName
                                isFreeContent = episode.isFree
                                entitlementPackages = episode.entitlementPackages
                                // seriesId ends up equal to bookmarksContentId, both taken from
                                // episode.contentId.
                                seriesId = episode.contentId
                            }
                            // Series playback goes through _startPlayer with the whole updated
                            // model rather than posting PLAYER_SCREEN.
                            viewModel.checkParentLevel { viewModel._startPlayer.emit(viewModel._resourceDomainModel) }
                        }
                    }
                } else {
                    viewModel._playButtonAction.postValue(ButtonAction.SUBSCRIBE_SCREEN)
                }
            }
        }
    }
}
