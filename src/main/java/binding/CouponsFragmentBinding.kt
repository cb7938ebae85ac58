/*
 * Views of res.R.layout.rewards_list as the available coupons screen binds them.
 */
package binding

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
 * Binds views with findViewById. Each !! makes construction throw if rewards_list lacks that id.
 * Only inflate can create a binding.
 */
class CouponsFragmentBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * This is the root view itself, not a child of it.
     */
    val header: View = rootView
    val list: RecyclerView = rootView.findViewById<RecyclerView>(R.id.rail_list)!!
    val shimmerLayout = ShimmerHolder(rootView.findViewById(R.id.shimmer_layout)!!)
    val rewardsButton: View = rootView.findViewById<View>(R.id.earn_button)!!
    val historyButton: View = rootView.findViewById<View>(R.id.history_button)!!
    val swipeRefresh: SwipeRefreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)!!
    val loadMoreProgress: View = rootView.findViewById<View>(R.id.progress)!!
    val empty: View = rootView.findViewById<View>(R.id.empty_text)!!
    val points: TextView = rootView.findViewById<TextView>(R.id.user_points)!!

    override fun getRoot(): View = rootView

    /**
     * Does nothing; the bound views live as long as rootView.
     */
    fun unbind() {}

    companion object {
        /**
         * With attachToParent true, LayoutInflater.inflate returns the parent, so the binding's
         * root would be the parent and the lookups would search all of it.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            CouponsFragmentBinding(inflater.inflate(R.layout.rewards_list, parent, attachToParent))
    }
}
