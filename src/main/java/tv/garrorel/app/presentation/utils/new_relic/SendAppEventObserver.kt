/*
 * Drives SendAppEventHandler with each login-state value from the token use case, cancelling any
 * handler still running when a new value arrives.
 */
package tv.garrorel.app.presentation.utils.new_relic

import kotlinx.coroutines.flow.collectLatest

internal class SendAppEventObserver(
    private val manager: NewRelicManager,
    private val attributes: Map<String, Any>,
    private val eventName: String
) {
    suspend fun observe() = manager.hasEvergenAccessTokenUseCase.execute()
        .collectLatest(SendAppEventHandler(manager, attributes, eventName)::handle)
}
