/*
 * Suspending callback that forwards each CommentListState to CommentActivity.getReplyList together
 * with the CommentInfo and index captured at construction, which stay the same for every call.
 */
package com.miriria.presentation.activities

import com.miriria.domain.entities.feed.comment.CommentInfo
import commentstate.CommentListState

private class GetReplyListCoroutine(
    private val activity: CommentActivity,
    private val info: CommentInfo,
    private val index: Int
) : suspend (CommentListState) -> Unit {
    override suspend fun invoke(scope: CommentListState) {
        activity.getReplyList(scope, info, index)
    }
}
