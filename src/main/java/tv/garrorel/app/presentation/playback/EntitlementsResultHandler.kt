package tv.garrorel.app.presentation.playback

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse

/**
 * Processes [NetworkResult<GetEntitlementsResponseMessage>] returned by
 * [GetEvergenEntitlementsUseCase.execute] inside
 * [tv.garrorel.app.presentation.playback.PlayerViewModel]'s doAuth flow:
 *
 *  - [NetworkResult.Success]   — reads [accountServiceMessage] to determine
 *                                whether the account is on a "Final Bill"
 *                                (cancelled) plan; assigns the result to
 *                                [PlayerViewModel.isCancelled].
 *  - [NetworkResult.ErrorAPI]  — emits the API error code to
 *                                [PlayerViewModel._apiErrorCode].
 *  - [NetworkResult.Error]     — logs the exception via [PlayerViewModel.iNewRelic].
 *  - [NetworkResult.LoadingState] — no-op.
 */
class EntitlementsResultHandler(private val model: PlayerViewModel) {
    /**
     * Error and ErrorAPI leave isCancelled untouched, so a failed call keeps whatever value was
     * set earlier.
     */
    suspend fun handle(result: NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>) {
        when (result) {
            is NetworkResult.Success -> {
                // Only the first account service message is checked. Null data, a null or empty
                // list, or a null status all give false, and the "Final Bill" match is exact and
                // case-sensitive.
                model.isCancelled = result.data?.accountServiceMessage
                    ?.takeIf { it.isNotEmpty() }
                    ?.first()
                    ?.status
                    ?.equals("Final Bill") ?: false
            }
            is NetworkResult.Error -> model.iNewRelic.error(result.exception)
            is NetworkResult.ErrorAPI -> model._apiErrorCode.emit(result.code)
            else -> {}
        }
    }
}
