/*
 * Adapts CommentActivity.deleteComment into a suspending callback that passes each
 * DeleteCommentState along with the comment id, parent index and position captured at
 * construction.
 */
package com.miriria.presentation.activities

import commentstate.DeleteCommentState

private class DeleteCommentCoroutine(
    private val activity: CommentActivity,
    private val commentId: Int,
    private val parentIndex: Int,
    private val position: Int
) : suspend (DeleteCommentState) -> Unit {
    override suspend fun invoke(scope: DeleteCommentState) {
        activity.deleteComment(scope, commentId, parentIndex, position)
    }
}
