/*
 * Stores the token from a successful auth result on the shared view model, sends error exceptions
 * to its error logger and ignores other result kinds.
 */
package tv.garrorel.app.presentation.playback

import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.AuthGWResponse

/**
 * Receives the auth token result and stores the token in [PlayerViewModel.token].
 */
class AuthTokenCollector(private val model: PlayerViewModel) : FlowCollector<NetworkResult<AuthGWResponse>> {
    override suspend fun emit(value: NetworkResult<AuthGWResponse>) {
        when (value) {
            is NetworkResult.Success -> {
                // Both dataT and token must be non-null here, or the double-bang throws out of
                // emit and ends the collection.
                model.token = value.data.dataT!!.token!!
            }
            is NetworkResult.Error -> model.iNewRelic.error(value.exception)
            else -> Unit
        }
    }
}
