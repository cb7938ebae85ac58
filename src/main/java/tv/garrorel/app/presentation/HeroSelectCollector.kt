/*
 * Decides what MainActivity shows once an entitlements lookup for one resource finishes. Each
 * Success result is checked against the resource. An entitled user gets a playback event and the
 * player. Otherwise tvod content opens an upgrade dialog, and anything else opens a subscription
 * dialog. Error, ErrorAPI and LoadingState results change nothing. The collector reads its view
 * models, its New Relic helper and its fragment manager from the activity it was given.
 */
package tv.garrorel.app.presentation

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.presentation.playback.PlayerActivity
import tv.garrorel.app.presentation.subscription.SubscriptionInfoDialogFragment
import tv.garrorel.app.presentation.upgrade.dialog.UpgradeDialogFragment
import tv.garrorel.app.presentation.utils.availableEntitlements
import tv.garrorel.app.presentation.utils.isEntitledToPlay
import tv.garrorel.app.presentation.utils.primaryButtonText

internal class HeroSelectCollector(
    private val resourceDomainModel: ResourceDomainModel,
    private val activity: MainActivity
) : FlowCollector<NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>> {
    override suspend fun emit(value: NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>) {
        // Only the Success branch acts, so this collector never shows progress or error screens.
        when (value) {
            is NetworkResult.Error -> {

            }

            is NetworkResult.ErrorAPI -> {

            }

            is NetworkResult.LoadingState -> {

            }

            is NetworkResult.Success -> {
                // Entitlements come from the response's accountServiceMessage, and a null data
                // passes a null receiver to availableEntitlements. The dashboard view model's
                // entitlement use case decides the match.
                if (resourceDomainModel.isEntitledToPlay(
                        value.data?.accountServiceMessage.availableEntitlements(),
                        activity.dashboardViewModel.geVodEntitlementUseCase
                    )
                ) {
                    // The playback event is logged with the activity's pageId before the player
                    // starts, and the player is opened with false as its third argument.
                    activity.newRelicUtil.playBackRelicEvent(resourceDomainModel, activity.pageId)
                    activity.startActivity(
                        PlayerActivity.newInstance(activity, resourceDomainModel, false)
                    )
                } else if (resourceDomainModel.purchaseType.equals("tvod", true)) {
                    UpgradeDialogFragment(isTvod = true)
                        .show(
                            activity.supportFragmentManager,
                            UpgradeDialogFragment::class.simpleName
                        )
                } else {
                    // The dialog's button text is built from the resource, the account message,
                    // the current account profile and the localized-message use case.
                    SubscriptionInfoDialogFragment(
                        resourceDomainModel.primaryButtonText(
                            0, value.data?.accountServiceMessage,
                            activity.viewModelUser.accountProfile.value,
                            true,
                            activity.dashboardViewModel.geVodEntitlementUseCase,
                            activity.dashboardViewModel.getLocalizedMessageUseCase
                        )
                    )
                        .show(
                            activity.supportFragmentManager,
                            SubscriptionInfoDialogFragment::class.simpleName
                        )
                }
            }
        }
    }
}
