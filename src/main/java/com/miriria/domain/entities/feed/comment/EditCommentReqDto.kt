/*
 * Body of a comment edit (PUT v1/comment).
 */
package com.miriria.domain.entities.feed.comment

data class EditCommentReqDto(
    val videoId: String,
    val message: String,
    val postId: String? = null,
    val commentRefId: String? = null
)
