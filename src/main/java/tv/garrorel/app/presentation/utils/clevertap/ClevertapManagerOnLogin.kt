/*
 * Pushes a Login event for each emitted token status; a newer emission cancels an unfinished push.
 */
package tv.garrorel.app.presentation.utils.clevertap

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ClevertapManager.observeLoginEvents() {
    hasEvergenAccessTokenUseCase.execute()
        .collectLatest { loginStatus ->
            pushLoginEvent(loginStatus)
        }
}
