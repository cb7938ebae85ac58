/*
 * Suspend callback that passes each CommentsState, unchanged, to the activity's
 * videoCommentsResult.
 */
package com.miriria.presentation.activities

import videodetail.CommentsState

internal class GetVideoCommentsAction(
    private val activity: VideoDetailActivity,
) : suspend (CommentsState) -> Unit {
    override suspend operator fun invoke(state: CommentsState) {
        activity.videoCommentsResult(state)
    }
}
