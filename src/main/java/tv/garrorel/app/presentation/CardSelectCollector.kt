/*
 * Decides what happens when a user picks a content card by collecting the entitlements lookup for
 * that card. On success it reads the available entitlements from the account message and checks
 * whether the resource may be played. If it may, a playback event is recorded and the player
 * opens; otherwise a subscription dialog is shown, with its button text built from the same
 * account data. It reads view models and the fragment manager from the given activity, so it must
 * be collected while that activity is alive.
 */
package tv.garrorel.app.presentation

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.presentation.playback.PlayerActivity
import tv.garrorel.app.presentation.subscription.SubscriptionInfoDialogFragment
import tv.garrorel.app.presentation.utils.availableEntitlements
import tv.garrorel.app.presentation.utils.isEntitledToPlay
import tv.garrorel.app.presentation.utils.primaryButtonText

class CardSelectCollector(
    private val resourceDomainModel: ResourceDomainModel,
    private val activity: MainActivity
) : FlowCollector<NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>> {

    /**
     * Loading and error results change nothing on screen here; only a success result leads to the
     * player or the dialog.
     */
    override suspend fun emit(value: NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>) {
        when (value) {
            is NetworkResult.Error -> {
            }

            is NetworkResult.ErrorAPI -> {
            }

            is NetworkResult.LoadingState -> {
            }

            is NetworkResult.Success -> {
                with(value) {
                    // The response data can be null, so availableEntitlements is declared on a
                    // nullable receiver and is still called when the account message is missing.
                    data?.accountServiceMessage.availableEntitlements().let { entitlements ->

                        val geVodEntitlementUseCase =
                            activity.dashboardViewModel.geVodEntitlementUseCase

                        if (resourceDomainModel.isEntitledToPlay(
                                entitlements,
                                geVodEntitlementUseCase
                            )
                        ) {
                            // The playback event is logged before the player starts, tagged with
                            // the activity's current page id.
                            activity.newRelicUtil.playBackRelicEvent(
                                resourceDomainModel,
                                activity.pageId
                            )
                            activity.startActivity(
                                PlayerActivity.newInstance(
                                    activity,
                                    resourceDomainModel,
                                    false
                                )
                            )
                        } else {
                            with(data) {
                                // Inside this with block, this is the nullable response data, so a
                                // missing account message is passed to primaryButtonText as null,
                                // together with 0 and isVOD = true.
                                SubscriptionInfoDialogFragment(
                                    resourceDomainModel.primaryButtonText(
                                        0,
                                        this?.accountServiceMessage,
                                        accountProfile = activity.viewModelUser.accountProfile.value,
                                        isVOD = true,
                                        geVodEntitlementUseCase = activity.dashboardViewModel.geVodEntitlementUseCase,
                                        getLocalizedMessageUseCase = activity.dashboardViewModel.getLocalizedMessageUseCase
                                    )
                                ).show(
                                    activity.supportFragmentManager,
                                    SubscriptionInfoDialogFragment::class.simpleName
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
