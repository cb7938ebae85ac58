/*
 * Suspend callback for replies that sends each PostCommentState to the same postCommentResult
 * handler used for comments.
 */
package com.miriria.presentation.activities

import videodetail.PostCommentState

internal class PostReplyAction(
    private val activity: VideoDetailActivity,
) : suspend (PostCommentState) -> Unit {
    override suspend operator fun invoke(state: PostCommentState) {
        activity.postCommentResult(state)
    }
}
