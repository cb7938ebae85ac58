/*
 * Suspend callback that passes each EventState, unchanged, to the activity's productEventResult.
 */
package com.miriria.presentation.activities

import videodetail.EventState

internal class ProductEventAction(
    private val activity: VideoDetailActivity,
) : suspend (EventState) -> Unit {
    override suspend operator fun invoke(state: EventState) {
        activity.productEventResult(state)
    }
}
