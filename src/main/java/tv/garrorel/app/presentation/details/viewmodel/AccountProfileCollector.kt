/*
 * Turns each account profile result into loading and error state on the view model. On success it
 * starts the entitlements request and collects it with an EntitlementsCollector, which receives
 * this profile result and the unchanged offset. Entitlement collection runs inside emit, so the
 * profile flow waits until the entitlements flow completes.
 */
package tv.garrorel.app.presentation.details.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.EvergenAccountProfileResponse

/** Handles the account profile result and, on success, goes on to load the entitlements. */
internal class AccountProfileCollector(
    private val viewModel: DetailsViewModel,
    private val offset: Int,
) : FlowCollector<NetworkResult<EvergenAccountProfileResponse.GetAccountProfileResponseMessage>> {
    override suspend fun emit(value: NetworkResult<EvergenAccountProfileResponse.GetAccountProfileResponseMessage>) {
        when (value) {
            is NetworkResult.ErrorAPI -> {
                // API errors only clear the loading flag; no error is posted or reported.
                viewModel._loading.postValue(false)
            }

            is NetworkResult.Error -> {
                viewModel._loading.postValue(false)
                viewModel._error.postValue(value.exception)
                viewModel.iNewRelicUtil.error(value.exception)
            }

            is NetworkResult.LoadingState -> {
                viewModel._loading.postValue(true)
            }

            is NetworkResult.Success -> {
                viewModel.getEvergenEntitlementsUseCase.execute()
                    .collect(
                        EntitlementsCollector(
                            viewModel = viewModel,
                            offset = offset,
                            result = value,
                        ),
                    )
            }
        }
    }
}
