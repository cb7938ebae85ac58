/*
 * What a user does to a video of a feed screen, and the screen's requests that failed.
 */
package listener

import com.miriria.domain.entities.feed.Product
import com.miriria.domain.entities.feed.VideoInfo
import common.ApiRequest
import option.FeedOption

/**
 * Callbacks a feed screen raises for the user's taps on a video, for playback changes, for a login
 * the action needs and for a request that failed. The video argument is nullable in every call
 * that takes one, while hashtags, sound ids and user ids arrive non-null. No call has a default
 * body, so an implementer must handle each one.
 */
interface FeedActionListener {
    fun onShareClicked(info: VideoInfo?)
    fun onCommentClicked(info: VideoInfo?)
    fun onBackClicked()
    fun onUserProfileClicked(userId: String)
    fun onFeedRefresh()
    fun onLikeClicked(info: VideoInfo?)
    fun onVideoReplayed(info: VideoInfo?)
    fun onHashtagClicked(hashtag: String)
    fun onOptionSelected(option: FeedOption, info: VideoInfo?)
    fun onDuetClicked(info: VideoInfo?)
    fun onReportClicked(info: VideoInfo?)
    fun onDownloadClicked(info: VideoInfo?)
    fun onFollowChanged(info: VideoInfo?, following: Boolean)
    fun onSoundClicked(soundId: String, info: VideoInfo?)
    fun onVideoViewed(info: VideoInfo?)
    fun onVideoCompleted(info: VideoInfo?)
    fun onLoginRequired()
    fun onSaveClicked(info: VideoInfo?)
    fun onVideoFinished(info: VideoInfo?)
    fun onPlaybackToggled(isPlaying: Boolean, info: VideoInfo?)
    fun onRequestFailed(request: ApiRequest, error: Throwable)
    /**
     * Same shape as ProductClickListener.onProductClicked, so one implementation can serve both.
     */
    fun onProductClicked(product: Product, moduleID: Int)
}
