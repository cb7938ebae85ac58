/*
 * Pages of the vertical feed: one VideoPage a video. Pages report taps to the navigator and playback to the
 * page listener.
 */
package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.miriria.domain.entities.feed.VideoInfo
import java.lang.ref.WeakReference
import listener.FeedNavigator
import pager.FeedPageListener

class FeedAdapter(
    fragmentManager: WeakReference<FragmentManager>,
    lifecycle: WeakReference<Lifecycle>,
    private val navigator: WeakReference<FeedNavigator>,
    private val pageListener: WeakReference<FeedPageListener>
) : FragmentStateAdapter(fragmentManager.get()!!, lifecycle.get()!!) {

    private val videos = mutableListOf<VideoInfo>()
    private val pages = mutableListOf<WeakReference<VideoPage>>()
    private var autoPlay = false

    override fun getItemCount(): Int = videos.size

    override fun createFragment(position: Int): Fragment = VideoPage().also {
        it.video = videos[position]
        it.autoPlay = autoPlay
        it.navigator = navigator
        it.pageListener = pageListener
        pages += WeakReference(it)
    }

    fun video(position: Int): VideoInfo = videos[position]

    /** Pages start playing as soon as they are shown. */
    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    /** Appends the videos; with skipShown, videos already in the feed are not added again. */
    fun setVideos(list: List<VideoInfo>, skipShown: Boolean) {
        val added = if (skipShown) list.filter { new -> videos.none { it.videoId == new.videoId } } else list
        val start = videos.size
        videos += added
        notifyItemRangeInserted(start, added.size)
    }

    fun clear() {
        videos.clear()
        notifyDataSetChanged()
    }

    fun stopPlayback() {
        pages.mapNotNull { it.get() }.forEach { it.pause() }
    }
}
