/*
 * Suspending callback that hands each PostCommentState for a reply to
 * CommentActivity.handlePostResult, the same handler comments use.
 */
package com.miriria.presentation.activities

import commentstate.PostCommentState

private class PostReplyCoroutine(private val activity: CommentActivity) : suspend (PostCommentState) -> Unit {
    override suspend fun invoke(scope: PostCommentState) {
        activity.handlePostResult(scope)
    }
}
