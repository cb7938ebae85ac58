/*
 * Hands each access-token state, with the start time, to StartLoginCheck.
 */
package tv.garrorel.app.presentation.utils.new_relic

import kotlinx.coroutines.flow.collectLatest

internal suspend fun NewRelicManager.observeAccessTokenForAppStart(currentTime: Long) {
    hasEvergenAccessTokenUseCase.execute().collectLatest(StartLoginCheck(this, currentTime))
}
