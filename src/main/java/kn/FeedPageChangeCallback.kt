/*
 * Follows the home feed's pager: the selected page, and the next page's load when the user is two videos
 * from the end.
 */
package kn

import androidx.viewpager2.widget.ViewPager2
import com.miriria.feed.vertical.VerticalFeedFragment

class FeedPageChangeCallback(private val fragment: VerticalFeedFragment) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        fragment.selectedPosition = position
        fragment.onItemPositionChanged(position)
        if (fragment.readyToLoad && position >= fragment.loadedCount - 2 && fragment.currentPage < fragment.totalPages) {
            fragment.retryOrRefresh()
        }
    }
}
