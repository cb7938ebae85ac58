/*
 * Loads the user's next page of coupons when the list is scrolled to its end.
 */
package nq

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriria.rewards.MyCouponsFragment

/**
 * Pages the coupon list through MyCouponsFragment's own fields. Near the end of the list it sets
 * loading and advances currentPage before calling fetchCoupons, so the fragment must clear loading
 * once that page arrives.
 */
class CouponsScrollListener(private val fragment: MyCouponsFragment, private val layoutManager: RecyclerView.LayoutManager?) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val manager = layoutManager as? LinearLayoutManager ?: return
        val first = manager.findFirstVisibleItemPosition()
        // End check, for example: with 10 items, 4 children laid out and the first visible at 6, 4
        // + 6 >= 10 loads the next page.
        if (!fragment.loading && !fragment.isLastPage && fragment.currentPage < fragment.totalPages &&
            manager.childCount + first >= manager.itemCount && first >= 0
        ) {
            fragment.loading = true
            fragment.currentPage += 1
            fragment.fetchCoupons()
        }
    }
}
