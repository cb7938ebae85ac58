/*
 * What a feed page reports about its video's playback.
 */
package pager

import com.google.android.exoplayer2.ExoPlayer
import com.miriria.domain.entities.feed.VideoInfo

/**
 * Implementers receive each playback event of a page's video with that video's info. The player
 * object comes only with the ready event, and only the started and completed events may carry no
 * video.
 */
interface FeedPageListener {
    fun onPlayerReady(info: VideoInfo, exoPlayer: ExoPlayer)
    fun onVideoStarted(info: VideoInfo?)
    fun onVideoViewed(info: VideoInfo)
    fun onVideoCompleted(info: VideoInfo?)
    fun onVideoResumed(info: VideoInfo)
    fun onVideoPaused(info: VideoInfo)
    fun onMuteChanged(info: VideoInfo, isMuted: Boolean)
}
