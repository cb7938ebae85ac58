/*
 * Sends each token-presence value to the manager's logout action; collectLatest cancels any
 * unfinished call when a newer value arrives.
 */
package tv.garrorel.app.presentation.utils.new_relic

import kotlinx.coroutines.flow.collectLatest

internal class LogoutAccessTokenObserver(private val manager: NewRelicManager) {
    suspend fun observe() =
        manager.hasEvergenAccessTokenUseCase.execute()
            .collectLatest { manager.logoutAccessTokenAction(it) }
}
