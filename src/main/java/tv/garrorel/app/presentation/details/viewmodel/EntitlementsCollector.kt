package tv.garrorel.app.presentation.details.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.presentation.utils.availableEntitlements
import tv.garrorel.app.presentation.utils.isEntitledToPlay
import tv.garrorel.app.presentation.utils.primaryButtonText

/** Sets the watch button text and the lock state from the account profile and its entitlements. */
internal class EntitlementsCollector(
    private val viewModel: DetailsViewModel,
    private val offset: Int,
    private val result: NetworkResult.Success<EvergenAccountProfileResponse.GetAccountProfileResponseMessage>,
) : FlowCollector<NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>> {
    override suspend fun emit(value: NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>) {
        // Error handling matches the profile step. Error is posted and logged, while ErrorAPI only
        // clears loading.
        when (value) {
            is NetworkResult.Error -> {
                viewModel._loading.postValue(false)
                viewModel._error.postValue(value.exception)
                viewModel.iNewRelicUtil.error(value.exception)
            }

            is NetworkResult.ErrorAPI -> {
                viewModel._loading.postValue(false)
            }

            is NetworkResult.LoadingState -> {
                viewModel._loading.postValue(true)
            }

            is NetworkResult.Success -> {
                // Text comes from the entitlements message, the earlier profile data, the model's
                // current offset (a chain started before the bookmark was known posts the same
                // text) and the fixed true flag. A null result posts an empty string instead of null.
                viewModel._tvWatchTxt.postValue(
                    primaryButtonText(
                        viewModel._resourceDomainModel,
                        viewModel._resourceDomainModel.offsetPosition,
                        value.data?.accountServiceMessage,
                        result.data,
                        true,
                        viewModel.getVodEntitlementUseCase,
                        viewModel.getLocalizedMessageUseCase,
                    ) ?: "",
                )
                // Posts the isEntitledToPlay result, computed from availableEntitlements of the
                // same message. Loading is not reset in this branch.
                viewModel._showLock.postValue(
                    isEntitledToPlay(
                        viewModel._resourceDomainModel,
                        availableEntitlements(value.data?.accountServiceMessage),
                        viewModel.getVodEntitlementUseCase,
                    ),
                )
            }
        }
    }
}
