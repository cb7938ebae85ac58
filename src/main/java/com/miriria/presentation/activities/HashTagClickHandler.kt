/*
 * Function object that sends hashtag clicks to the activity's onHashTagClick. Both invoke and
 * invokeHashTagClick end up there, passing the tag, the flag, the text and the VideoInfo
 * unchanged.
 */
package com.miriria.presentation.activities

import com.miriria.domain.entities.feed.VideoInfo

internal class HashTagClickHandler(
    private val receiver: VideoDetailActivity,
) : (String, Boolean, String, VideoInfo) -> Unit {
    fun invokeHashTagClick(hashTag: String, flag: Boolean, text: String, videoInfo: VideoInfo) = receiver.onHashTagClick(hashTag, flag, text, videoInfo)

    override fun invoke(hashTag: String, flag: Boolean, text: String, videoInfo: VideoInfo) {
        invokeHashTagClick(hashTag, flag, text, videoInfo)
    }
}
