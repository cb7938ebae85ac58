/*
 * Suspending callback that hands each PostCommentState for a new comment to
 * CommentActivity.handlePostResult.
 */
package com.miriria.presentation.activities

import commentstate.PostCommentState

private class PostCommentCoroutine(private val activity: CommentActivity) : suspend (PostCommentState) -> Unit {
    override suspend fun invoke(scope: PostCommentState) {
        activity.handlePostResult(scope)
    }
}
