/*
 * Suspend callback that passes each DownloadState, together with the VideoInfo captured at
 * construction, to the activity's startDownload.
 */
package com.miriria.presentation.activities

import videodetail.DownloadState

import com.miriria.domain.entities.feed.VideoInfo

internal class StartDownloadVideoAction(
    private val activity: VideoDetailActivity,
    private val info: VideoInfo,
) : suspend (DownloadState) -> Unit {
    override suspend operator fun invoke(state: DownloadState) {
        activity.startDownload(state, info)
    }
}
