/*
 * Asks the discover screen for more rails when its list is scrolled down to the end.
 */
package listener

import androidx.recyclerview.widget.RecyclerView
import com.miriria.discover.fragment.DiscoverFragment

class FeedScrollListener(private val fragment: DiscoverFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0 && !recyclerView.canScrollVertically(1) && !fragment.isLastPage()) fragment.loadData()
    }
}
