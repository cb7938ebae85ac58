/*
 * Loads the next page of the points history when the list is scrolled to its end.
 */
package components

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriria.rewards.PointsHistoryFragment

class PaginationScrollListener(private val fragment: PointsHistoryFragment, private val layoutManager: RecyclerView.LayoutManager?) :
    RecyclerView.OnScrollListener() {
    /**
     * A page is requested only while no load is running, pages remain and the last item is
     * visible; with first 15, 5 children and 20 items, 15 + 5 reaches 20.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Any other layout manager turns off paging.
        val manager = layoutManager as? LinearLayoutManager ?: return
        val first = manager.findFirstVisibleItemPosition()
        if (!fragment.isLoading && !fragment.isLastPage() && fragment.currentPage < fragment.totalPages &&
            manager.childCount + first >= manager.itemCount && first >= 0
        ) {
            // The flag is set before loading, so further scroll events start no second request.
            fragment.isLoading = true
            fragment.currentPage += 1
            fragment.loadPointsHistory()
        }
    }
}
