/*
 * Handles the signed-in check for a clicked episode. It stores each emitted flag in
 * viewModel.isLoggedIn and shows the subscription dialog when the flag is false. Otherwise it
 * requests entitlements and passes every result to OnEpisodeClickEntitlementCollector for the same
 * episode.
 */
package tv.garrorel.app.presentation.playback

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.ResourceDomainModel

/**
 * Subscription flow collector for [PlayerViewModel.onEpisodeClickWithOffset].
 */
class OnEpisodeClickSubscriptionCollector(
    private val viewModel: PlayerViewModel,
    private val episodeResourceDomainModel: ResourceDomainModel,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        viewModel.isLoggedIn = value
        if (!value) {
            viewModel._continueSubscriptionDialog.postValue(true)
        } else {
            viewModel.getEvergenEntitlementsUseCase.execute().collect(
                OnEpisodeClickEntitlementCollector(
                    viewModel,
                    episodeResourceDomainModel
                )
            )
        }
    }
}
