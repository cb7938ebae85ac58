/*
 * Decides whether an item may play, based on the fetched entitlement list. The entitlement check
 * runs against the ViewModel's current resource model, while the New Relic event and the restart
 * request use the episode passed in. Entitled items are posted to the restart-player LiveData, and
 * anything else raises the continue-subscription dialog.
 */
package tv.garrorel.app.presentation.playback

import kotlinx.coroutines.flow.FlowCollector

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.presentation.utils.availableEntitlements
import tv.garrorel.app.presentation.utils.isEntitledToPlay

/**
 * Validates the fetched entitlement list against
 * `resourceDomainModel` via `availableEntitlements` +
 * `isEntitledToPlay`. Success:
 * - New Relic playback event recorded.
 * - For `tvepisode` items: normalize `bookmarksContentId` to
 * `seriesId ?: id` before emitting.
 * - The item is then passed to `restartPlayer`.
 * Not entitled → `continueSubscriptionDialog = true`.
 */
internal class EntitlementCheckCollector(
    private val viewModel: PlayerViewModel,
    private val episodeResourceDomainModel: ResourceDomainModel
) :
    FlowCollector<NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>> {
    override suspend fun emit(
        value: NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>
    ) {
        // Only Success acts; Error, ErrorAPI and LoadingState are ignored, so a failed fetch shows
        // neither playback nor the dialog.
        when (value) {
            is NetworkResult.Success -> {
                // availableEntitlements builds the list from the account service message, which is
                // null when data is null, and isEntitledToPlay checks the model against it with
                // the VOD entitlement use case.
                val isEntitled =
                    isEntitledToPlay(
                        viewModel._resourceDomainModel,
                        availableEntitlements(
                            value.data?.accountServiceMessage
                        ),
                        viewModel.getVodEntitlementUseCase
                    )
                if (isEntitled) {
                    viewModel.iNewRelic.playBackRelicEvent(
                        episodeResourceDomainModel,
                        "Playback"
                    )
                    // Every type ends in the same post, and only tvepisode changes the model
                    // first.
                    when (episodeResourceDomainModel.type) {
                        "tvseries" -> viewModel._restartPlayer.postValue(episodeResourceDomainModel)
                        "tvepisode" -> {
                            // Bookmarks for an episode are keyed by its series, falling back to
                            // its own id when seriesId is null; this mutates the passed model
                            // before it is posted.
                            episodeResourceDomainModel.bookmarksContentId =
                                episodeResourceDomainModel.seriesId
                                    ?: episodeResourceDomainModel.id

                            viewModel._restartPlayer.postValue(episodeResourceDomainModel)
                        }

                        else -> viewModel._restartPlayer.postValue(episodeResourceDomainModel)
                    }
                } else {
                    viewModel._continueSubscriptionDialog.postValue(true)
                }
            }

            is NetworkResult.ErrorAPI, is NetworkResult.Error, is NetworkResult.LoadingState -> {}
        }
    }
}
