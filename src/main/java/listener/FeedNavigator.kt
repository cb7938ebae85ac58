/*
 * What a feed page reports when the user taps something on it.
 */
package listener

import action.VideoAction
import android.widget.TextView
import com.miriria.domain.entities.feed.Product
import com.miriria.domain.entities.feed.VideoInfo

/**
 * Callbacks a feed page raises when the user taps something on it; most carry the non-null video
 * the tap belongs to. The others carry the hashtag or user name tapped, a posted comment's text, a
 * product with its position, or the description's TextView. Login, retry and back carry nothing.
 */
interface FeedNavigator {
    fun onShareClicked(info: VideoInfo)
    fun onLikeClicked(info: VideoInfo, isLiked: Boolean)
    fun onFollowClicked(follow: Boolean, info: VideoInfo)
    fun onProfileClicked(info: VideoInfo)
    fun onHashtagClicked(hashtag: String)
    fun onMentionClicked(userName: String)
    fun onCommentClicked(info: VideoInfo)
    fun onCommentPosted(comment: String, info: VideoInfo)
    fun onMoreClicked(info: VideoInfo)
    fun onReportClicked(info: VideoInfo)
    fun onDuetClicked(info: VideoInfo)
    fun onRepostClicked(info: VideoInfo)
    fun onDownloadClicked(info: VideoInfo)
    fun onSoundClicked(info: VideoInfo)
    fun onProductClicked(product: Product, position: Int)
    fun onDescriptionClicked(view: TextView)
    fun onDoubleTapped(info: VideoInfo)
    fun onVideoAction(action: VideoAction, info: VideoInfo)
    fun onLoginRequired()
    fun onRetryClicked()
    fun onBackNavigation()
}
