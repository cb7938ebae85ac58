/*
 * What the user does on a page of the home feed, and the page's player events (pager.FeedPageListener).
 */
package kn

import android.widget.TextView
import com.miriria.domain.entities.feed.Product
import com.miriria.domain.entities.feed.VideoInfo
import kp.VideoMenuOption
import pager.FeedPageListener

interface FeedActionListener : FeedPageListener {
    fun onShareClick(info: VideoInfo)
    fun onLikeClick(info: VideoInfo, fromDoubleTap: Boolean)
    fun onFollowClick(follow: Boolean, info: VideoInfo)
    fun onProfileClick(info: VideoInfo)
    fun onCommentClick(info: VideoInfo)
    fun onHashtagClick(hashtag: String)
    fun onMentionClick(userName: String)
    fun onSoundClick(soundId: String, info: VideoInfo)
    fun onShopClick(info: VideoInfo)
    fun onProductClick(product: Product, position: Int)
    fun onReportClick(info: VideoInfo)
    fun onDownloadClick(info: VideoInfo)
    fun onDuetClick(info: VideoInfo)
    fun onMenuOptionSelected(option: VideoMenuOption, info: VideoInfo)
    fun onDoubleTap(info: VideoInfo)
    fun onVideoLongPress(info: VideoInfo)
    fun onVideoBuffering(info: VideoInfo)
    fun onVideoError(info: VideoInfo)
    fun onItemPositionChanged(position: Int)
    fun setupFollowingLabel(view: TextView)

    /** The home feed counts no views of its own. */
    override fun onVideoViewed(info: VideoInfo) {}
}
