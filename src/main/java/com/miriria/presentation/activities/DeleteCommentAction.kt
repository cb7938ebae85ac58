/*
 * Suspend callback that passes each DeleteCommentState to the activity's deleteComment, along with
 * the comment id, parent id and list position fixed at construction.
 */
package com.miriria.presentation.activities

import videodetail.DeleteCommentState

internal class DeleteCommentAction(
    private val activity: VideoDetailActivity,
    private val commentId: Int,
    private val parentId: Int,
    private val position: Int,
) : suspend (DeleteCommentState) -> Unit {
    override suspend operator fun invoke(state: DeleteCommentState) {
        activity.deleteComment(state, commentId, parentId, position)
    }
}
