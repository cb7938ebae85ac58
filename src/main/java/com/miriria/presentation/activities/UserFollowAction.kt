/*
 * Suspend callback that passes each FollowState, unchanged, to the activity's userFollowResult.
 */
package com.miriria.presentation.activities

import videodetail.FollowState

internal class UserFollowAction(
    private val activity: VideoDetailActivity,
) : suspend (FollowState) -> Unit {
    override suspend operator fun invoke(state: FollowState) {
        activity.userFollowResult(state)
    }
}
