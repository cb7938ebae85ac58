package tv.garrorel.app.presentation.playback

import kotlinx.coroutines.flow.FlowCollector

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.EvergenAccountProfileResponse

/**
 * Collects the account-profile result, caches it on the ViewModel
 * and updates the subscription flag; errors are forwarded to the
 * API error code flow.
 */
internal class AccountProfileCollector(
    private val viewModel: PlayerViewModel
) :
    FlowCollector<NetworkResult<EvergenAccountProfileResponse.GetAccountProfileResponseMessage>> {
    override suspend fun emit(
        value: NetworkResult<EvergenAccountProfileResponse.GetAccountProfileResponseMessage>
    ) {
        // Both error kinds go to the same _apiErrorCode flow: Error sends its exception, ErrorAPI
        // its code.
        when (value) {
            is NetworkResult.Success -> {
                // Overwrites the cached profile even when data is null.
                viewModel.accountProfile = value.data
                value.data?.let { accountProfile ->
                    accountProfile.subscriptionStatus?.let {
                        // The flag changes only when subscriptionStatus is present. Otherwise the
                        // previous value is kept.
                        viewModel.hasSubscription = it
                    }
                }
            }

            is NetworkResult.Error -> viewModel._apiErrorCode.emit(value.exception)
            is NetworkResult.ErrorAPI -> viewModel._apiErrorCode.emit(value.code)
            is NetworkResult.LoadingState -> {}
        }
    }
}
