/*
 * Suspend callback that passes each PostCommentState, unchanged, to the activity's
 * postCommentResult handler.
 */
package com.miriria.presentation.activities

import videodetail.PostCommentState

internal class PostCommentAction(
    private val activity: VideoDetailActivity,
) : suspend (PostCommentState) -> Unit {
    override suspend operator fun invoke(state: PostCommentState) {
        activity.postCommentResult(state)
    }
}
