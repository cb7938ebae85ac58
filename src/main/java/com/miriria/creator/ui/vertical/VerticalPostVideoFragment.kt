/*
 * The creator's post screen for a repost of a feed video ("repost_video" with "video_data").
 */
package com.miriria.creator.ui.vertical

import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import com.miriria.creator.ui.square.PostVideoFragment
import com.miriria.domain.entities.feed.VideoInfo

class VerticalPostVideoFragment : PostVideoFragment() {
    @Suppress("DEPRECATION")
    override fun repostOf(): String? = arguments?.getParcelable<VideoInfo>("video_data")?.videoId

    override fun backPressCallback(): OnBackPressedCallback = VerticalBackPressCallback(this)

    /** A repost is the creator's only screen: back closes the creator. */
    fun handleBackPress() {
        activity?.finish()
    }

    companion object {
        fun newInstance(videoInfo: VideoInfo?) = VerticalPostVideoFragment().apply {
            arguments = bundleOf("video_data" to videoInfo, "soundId" to videoInfo?.soundId)
        }

        /** The pending post of the vertical camera screen (its file, sound and hashtag title). */
        fun newInstance(path: String, soundId: String?, hashTitle: String) = VerticalPostVideoFragment().apply {
            arguments = bundleOf("path" to path, "soundId" to soundId, "hashTitle" to hashTitle)
        }
    }
}
