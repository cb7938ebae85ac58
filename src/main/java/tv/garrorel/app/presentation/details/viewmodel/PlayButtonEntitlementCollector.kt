/*
 * Decides what the details screen's play button does once an entitlements result arrives. The flow
 * is the same as play-again: only a Success is acted on. Entitled non-series content requests the
 * player screen. An entitled series resolves the bookmarked or first episode, copies it into the
 * shared resource model and emits it through _startPlayer. Unlike play-again, offsets are not
 * reset, so playback can resume where it left off. Content that is not entitled is sent to TVOD
 * instructions or the subscribe screen, depending on purchaseType.
 */
package tv.garrorel.app.presentation.details.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage
import tv.garrorel.app.presentation.utils.availableEntitlements
import tv.garrorel.app.presentation.utils.isEntitledToPlay

internal class PlayButtonEntitlementCollector(
    private val viewModel: DetailsViewModel,
) : FlowCollector<NetworkResult<GetEntitlementsResponseMessage>> {

    override suspend fun emit(
        result: NetworkResult<GetEntitlementsResponseMessage>,
    ) {
        // Only a Success changes state; every other result is ignored.
        when (result) {
            is NetworkResult.Error,
            is NetworkResult.ErrorAPI,
            is NetworkResult.LoadingState,
            -> Unit

            is NetworkResult.Success -> {
                val entitlements = availableEntitlements(
                    result.data?.accountServiceMessage,
                )

                // Same check as the play-again path: resource, extracted entitlements and the VOD
                // entitlement use case.
                if (isEntitledToPlay(viewModel._resourceDomainModel, 
                        entitlements,
                        viewModel.getVodEntitlementUseCase,
                    )
                ) {
                    // Non-series content keeps its offsetPosition and watchedOffset untouched
                    // here.
                    if (viewModel._resourceDomainModel.type != "tvseries") {
                        viewModel._resourceDomainModel.apply {
                            if (type == "tvepisode") {
                                // Bookmarks for an episode use seriesId, falling back to id when
                                // seriesId is null.
                                bookmarksContentId = seriesId ?: id
                            }
                        }
                        // The PLAYER_SCREEN action is posted only from inside checkParentLevel's
                        // block.
                        viewModel.checkParentLevel { viewModel._playButtonAction.postValue(ButtonAction.PLAYER_SCREEN) }
                    } else {
                        // Resume from the bookmarked season and episode, otherwise start at the first episode
                        val episode = if (viewModel._resourceDomainModel.offsetSeason != null &&
                            viewModel._resourceDomainModel.offsetEpisode != null
                        ) {
                            val episodeNo = viewModel._resourceDomainModel.offsetEpisode ?: return
                            val seasonNo = viewModel._resourceDomainModel.offsetSeason ?: return
                            viewModel._seasons.value?.run {
                                // A missing season ends the run block with null, so episode
                                // becomes null and nothing plays.
                                val season = this.filter { season ->
                                    season.seasonNumber == seasonNo
                                }.firstOrNull() ?: return@run null
                                season.episodes?.filter { episode ->
                                    episode.episodeNumber == episodeNo
                                }?.firstOrNull()
                            }
                        } else {
                            // This is the fallback when either bookmark field is null: the first
                            // season's first episode, or null if no seasons are loaded.
                            viewModel._seasons.value?.firstOrNull()?.episodes?.firstOrNull()
                        }
                        if (episode != null) {
                            viewModel._resourceDomainModel.apply {
                                // Null skip entries are dropped into a new ArrayList, and a null
                                // list becomes empty.
                                skipMetadata = ArrayList(episode.skipMetadata?.filterNotNull() ?: listOf())
                                id = episode.id
                                name = episode.exId
                                key = episode.key
                                runningTime = episode.runningTime
                                type = episode.type
                                // localizedName still holds the series title here and is replaced
                                // with the episode name on the next line.
                                localizedSeriesTitle = localizedName
                                localizedName = episode.name
                                seasonInt = episode.seasonNumber
                                seasonNumber = episode.seasonNumber
                                offsetPosition = viewModel._resourceDomainModel.offsetPosition
                                bookmarksContentId = episode.contentId
                                bookmarksSeasonId = episode.seasonId
                                episodeInt = episode.episodeNumber
                                providerName = episode.providerName
                                isFreeContent = episode.isFree
                                entitlementPackages = episode.entitlementPackages
                                seriesId = episode.contentId
                            }
                            // The updated model is emitted to _startPlayer only after
                            // checkParentLevel runs its block.
                            viewModel.checkParentLevel { viewModel._startPlayer.emit(viewModel._resourceDomainModel) }
                        }
                    }
                } else {
                    // The case-insensitive match means "tvod" and "Tvod" also count; a null
                    // purchaseType does not match.
                    if (viewModel._resourceDomainModel.purchaseType.equals(
                            "TVOD",
                            ignoreCase = true,
                        )
                    ) {
                        // TVOD titles that are not entitled show instructions instead of the
                        // subscribe screen.
                        viewModel._playButtonAction.postValue(ButtonAction.TVOD_INSTRUCTION)
                    } else {
                        viewModel._playButtonAction.postValue(ButtonAction.SUBSCRIBE_SCREEN)
                    }
                }
            }
        }
    }
}
