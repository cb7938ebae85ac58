/*
 * Collects auth gateway results for the player view model: a success stores the returned token on
 * it, and a transport error goes to iNewRelic.
 */
package tv.garrorel.app.presentation.playback

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.AuthGWResponse

internal class ContentAuthCollector(private val viewModel: PlayerViewModel) : FlowCollector<NetworkResult<AuthGWResponse>> {
    override suspend fun emit(value: NetworkResult<AuthGWResponse>) {
        when (value) {
            is NetworkResult.Success -> {
                // Throws if the response has no data or token.
                viewModel.token = value.data.dataT!!.token!!
            }
            is NetworkResult.Error -> {
                // API errors and loading states are ignored.
                viewModel.iNewRelic.error(value.exception)
            }

            is NetworkResult.ErrorAPI -> {}
            is NetworkResult.LoadingState -> {}
        }
    }
}
