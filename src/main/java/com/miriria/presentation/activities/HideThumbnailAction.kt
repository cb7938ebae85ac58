/*
 * Suspend block that waits 500 milliseconds and then hides the activity's thumbnail view.
 */
package com.miriria.presentation.activities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

import extensions.hide

internal class HideThumbnailAction(
    private val activity: VideoDetailActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        delay(500)
        // The ?. chain does nothing if binding or thumbnail is null when the delay ends.
        activity.binding?.thumbnail?.hide()
    }
}
