/*
 * Lets CommentActivity.onHashTagClick be used as a four-argument function value: invoke forwards
 * its arguments, in the same order, through handleHashTagClick to the activity and returns its
 * result.
 */
package com.miriria.presentation.activities

import com.miriria.domain.entities.feed.VideoInfo

private class HashTagClickAdapter(
    private val receiver: CommentActivity
) : (String, Boolean, String, VideoInfo) -> Unit {
    fun handleHashTagClick(
        hashTag: String,
        sendEvent: Boolean,
        s: String,
        videoInfo: VideoInfo
    ) = receiver.onHashTagClick(
        hashTag,
        sendEvent,
        s,
        videoInfo
    )

    override fun invoke(p1: String, p2: Boolean, p3: String, p4: VideoInfo) =
        handleHashTagClick(p1, p2, p3, p4)
}
