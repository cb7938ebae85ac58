/*
 * Routes the player by login state: the flag is stored on the ViewModel, a logged-out user gets
 * the continue-subscription dialog, and a logged-in user has entitlements fetched and checked for
 * the given episode.
 */
package tv.garrorel.app.presentation.playback

import kotlinx.coroutines.flow.FlowCollector

import tv.garrorel.app.domain.model.ResourceDomainModel

/**
 * Fetches entitlements if logged in, otherwise surfaces the
 * "continue subscription" dialog.
 */
internal class SubscriptionLoginCollector(
    private val viewModel: PlayerViewModel,
    private val episodeResourceDomainModel: ResourceDomainModel
) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.isLoggedIn = value
        if (!value) {
            viewModel._continueSubscriptionDialog.postValue(true)
        } else if (value) {
            // collect suspends this emit until the entitlement flow completes.
            viewModel.getEvergenEntitlementsUseCase
                .execute()
                .collect(
                    EntitlementCheckCollector(
                        viewModel,
                        episodeResourceDomainModel
                    )
                )
        }
    }
}
