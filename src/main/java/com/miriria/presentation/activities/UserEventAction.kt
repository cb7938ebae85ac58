/*
 * Suspend callback that passes each EventState, unchanged, to the activity's userEventResult.
 */
package com.miriria.presentation.activities

import videodetail.EventState

internal class UserEventAction(
    private val activity: VideoDetailActivity,
) : suspend (EventState) -> Unit {
    override suspend operator fun invoke(state: EventState) {
        activity.userEventResult(state)
    }
}
