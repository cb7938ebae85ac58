/*
 * Decides what follows once the account's entitlements arrive for a clicked episode. On success,
 * isEntitledToPlay checks the entitlements taken from accountServiceMessage against the view
 * model's current item. When they cover it, a "Playback" event is logged through iNewRelic and the
 * episode is posted to _restartPlayer so the screen restarts the player. Otherwise true is posted
 * to _continueSubscriptionDialog. API errors, transport errors and loading results change nothing,
 * so neither a dialog nor a restart follows them.
 */
package tv.garrorel.app.presentation.playback

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.presentation.utils.availableEntitlements
import tv.garrorel.app.presentation.utils.isEntitledToPlay

/**
 * Entitlement flow collector for [PlayerViewModel.onEpisodeClickWithOffset].
 */
class OnEpisodeClickEntitlementCollector(
    private val viewModel: PlayerViewModel,
    private val episodeResourceDomainModel: ResourceDomainModel,
) : FlowCollector<NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>> {

    override suspend fun emit(value: NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>) {
        when (value) {
            is NetworkResult.Success -> {
                if (isEntitledToPlay(
                        viewModel._resourceDomainModel,
                        availableEntitlements(value.data?.accountServiceMessage),
                        viewModel.getVodEntitlementUseCase
                    )
                ) {
                    viewModel.iNewRelic.playBackRelicEvent(
                        episodeResourceDomainModel,
                        "Playback"
                    )
                    // Both branches post the same episode. The only difference is that a
                    // "tvepisode" item first gets bookmarksContentId set to its seriesId, or to
                    // its id when seriesId is null.
                    if (viewModel._resourceDomainModel.type != "tvseries") {
                        if (viewModel._resourceDomainModel.type == "tvepisode") {
                            viewModel._resourceDomainModel.bookmarksContentId =
                                viewModel._resourceDomainModel.seriesId ?: viewModel._resourceDomainModel.id
                        }
                        viewModel._restartPlayer.postValue(episodeResourceDomainModel)
                    } else {
                        viewModel._restartPlayer.postValue(episodeResourceDomainModel)
                    }
                } else {
                    viewModel._continueSubscriptionDialog.postValue(true)
                }
            }

            is NetworkResult.ErrorAPI -> {
                Unit
            }

            is NetworkResult.Error -> {
                Unit
            }

            is NetworkResult.LoadingState -> {
                Unit
            }
        }
    }
}
