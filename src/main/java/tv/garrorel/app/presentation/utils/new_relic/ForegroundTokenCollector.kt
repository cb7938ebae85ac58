/*
 * Runs the foreground login check for each login state emitted by the access-token flow, and
 * collectLatest cancels a still-running check once a newer state arrives.
 */
package tv.garrorel.app.presentation.utils.new_relic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class ForegroundTokenCollector(private val manager: NewRelicManager) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(backgroundScope: CoroutineScope) {
        manager.hasEvergenAccessTokenUseCase.execute()
            .collectLatest(ForegroundLoginCheck(manager))
    }
}
