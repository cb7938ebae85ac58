/*
 * Suspend callback that passes each UserVideosState it receives, unchanged, to the activity's
 * userVideosResult.
 */
package com.miriria.presentation.activities

import videodetail.UserVideosState

internal class GetUserVideosAction(
    private val activity: VideoDetailActivity,
) : suspend (UserVideosState) -> Unit {
    override suspend operator fun invoke(state: UserVideosState) {
        activity.userVideosResult(state)
    }
}
