/*
 * Turns an entitlements response into the view model's isCancelled flag and reports transport
 * errors to iNewRelic.
 */
package tv.garrorel.app.presentation.playback

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse

internal fun PlayerViewModel.handleEntitlements(result: NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>) {
    when (result) {
        is NetworkResult.Success -> {
            // This is true only when the first account service message has status "Final Bill".
            // Null data, a null list or an empty list gives false.
            isCancelled =
                result.data?.accountServiceMessage?.let { it.isEmpty().not() && it.first()?.status.equals("Final Bill") }
                    ?: false
        }

        is NetworkResult.Error -> {
            iNewRelic.error(result.exception)
        }

        is NetworkResult.ErrorAPI -> {}
        is NetworkResult.LoadingState -> {}
    }
}
