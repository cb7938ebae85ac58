/*
 * Runs UpdateProfileHandler on each login-state value, cancelling the prior run when a newer value
 * arrives.
 */
package tv.garrorel.app.presentation.utils.new_relic

import kotlinx.coroutines.flow.collectLatest

internal class UpdateProfileObserver(private val manager: NewRelicManager) {
    suspend fun observe() = manager.hasEvergenAccessTokenUseCase.execute()
        .collectLatest(UpdateProfileHandler(manager)::handle)
}
