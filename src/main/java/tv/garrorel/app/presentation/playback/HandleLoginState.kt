/*
 * Records the login state and, only when logged in, fetches entitlements and applies each emitted
 * result.
 */
package tv.garrorel.app.presentation.playback

import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlayerViewModel.handleLoginState(it: Boolean) {
    isLoggedIn = it
    if (isLoggedIn) {
        getEvergenEntitlementsUseCase.execute().collectLatest {
            handleEntitlements(it)
        }
    }
}
