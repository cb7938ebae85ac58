/*
 * Suspend callback that passes a CommentsState to the activity's replyListResult, together with
 * the captured CommentInfo (which may be null) and its list position.
 */
package com.miriria.presentation.activities

import videodetail.CommentsState

import com.miriria.domain.entities.feed.comment.CommentInfo

internal class GetReplyListAction(
    private val activity: VideoDetailActivity,
    private val info: CommentInfo?,
    private val position: Int,
) : suspend (CommentsState) -> Unit {
    override suspend operator fun invoke(state: CommentsState) {
        activity.replyListResult(state, info, position)
    }
}
