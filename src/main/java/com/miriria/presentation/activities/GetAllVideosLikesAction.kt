package com.miriria.presentation.activities

import likes.VideoLikesState

internal class GetAllVideosLikesAction(
    private val activity: VideoDetailActivity,
) : suspend (VideoLikesState) -> Unit {
    override suspend operator fun invoke(state: VideoLikesState) {
        activity.allVideosLikesResult(state)
    }
}
