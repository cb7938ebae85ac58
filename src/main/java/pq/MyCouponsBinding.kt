/*
 * Views of res.R.layout.rewards_list as the my-coupons screen binds them.
 */
package pq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import res.R
import util.ShimmerHolder

/**
 * Inflates the my-coupons layout and finds its views once, at construction, keeping them as
 * fields. Any missing id makes the !! throw a NullPointerException there.
 */
class MyCouponsBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * There is no lookup here: the content layout is the inflated root itself.
     */
    val contentLayout: View = rootView
    val gridView: RecyclerView = rootView.findViewById<RecyclerView>(R.id.rail_list)!!
    /**
     * The shimmer view is the only one wrapped, in a ShimmerHolder built with it.
     */
    val shimmer = ShimmerHolder(rootView.findViewById(R.id.shimmer_layout)!!)
    val earnButton: View = rootView.findViewById<View>(R.id.earn_button)!!
    val historyButton: View = rootView.findViewById<View>(R.id.history_button)!!
    val swipeLayout: SwipeRefreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)!!
    val progressView: View = rootView.findViewById<View>(R.id.progress)!!
    val emptyView: View = rootView.findViewById<View>(R.id.empty_text)!!
    val pointsText: TextView = rootView.findViewById<TextView>(R.id.user_points)!!

    override fun getRoot(): View = rootView

    fun unbind() {}

    companion object {
        /**
         * When attachToParent is true, LayoutInflater returns the parent, so rootView and every
         * lookup start at the parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            MyCouponsBinding(inflater.inflate(R.layout.rewards_list, parent, attachToParent))
    }
}
