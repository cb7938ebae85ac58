/*
 * The home feed's pages: one video page each (adapter.VideoPage), a native ad page in an ad slot.
 */
package ln

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import adapter.VideoPage
import ads.NativeAdFragment
import bp.ViewType
import com.miriria.domain.entities.feed.VideoInfo
import jp.FeedNavigator
import kn.FeedActionListener
import java.lang.ref.WeakReference

class FeedPagerAdapter(
    private val fragment: Fragment,
    private val navigator: WeakReference<out FeedNavigator?>,
    private val listener: WeakReference<out FeedActionListener>
) : FragmentStateAdapter(fragment) {
    private val items = mutableListOf<VideoInfo>()

    override fun getItemCount() = items.size

    override fun getItemId(position: Int): Long = (items[position].videoId + items[position].updatedTimestamp).hashCode().toLong()

    override fun containsItem(itemId: Long) = items.any { (it.videoId + it.updatedTimestamp).hashCode().toLong() == itemId }

    override fun createFragment(position: Int): Fragment {
        val item = items[position]
        if (item.viewType == ViewType.NativeAddType.value) return NativeAdFragment().apply { arguments = Bundle() }
        return VideoPage().also {
            it.video = item
            it.autoPlay = true
            it.pageListener = WeakReference(listener.get())
        }
    }

    fun currentItems(): List<VideoInfo> = items

    fun isFeedEmpty() = items.isEmpty()

    /** Pages are appended while the feed is on screen. */
    fun canAppend() = fragment.isAdded

    /** A next page was asked for; it is appended when it arrives. */
    fun onLoadMore() {}

    /** Appends the page; the home tab skips videos already shown. */
    fun addItems(list: List<VideoInfo>, isHomeFeed: Boolean) {
        val added = if (isHomeFeed) list.filter { new -> items.none { it.videoId == new.videoId && it.viewType == new.viewType } } else list
        val start = items.size
        items += added
        notifyItemRangeInserted(start, added.size)
    }

    fun setItems(list: List<VideoInfo>, isHomeFeed: Boolean) {
        items.clear()
        addItems(list, isHomeFeed)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun resetItems() = clearItems()
}
