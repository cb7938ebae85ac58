/*
 * Suspends for 20 milliseconds, then recreates the calling MainActivity.
 */
package tv.garrorel.app.presentation

import kotlinx.coroutines.delay

internal suspend fun MainActivity.recreateAfterDelay() {
    delay(20)
    recreate()
}
