/*
 * Views of res.R.layout.rewards_list as the points history screen binds them.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import res.R
import util.ShimmerHolder

/**
 * Binds the same rewards_list layout as CouponsFragmentBinding, but only the list, shimmer,
 * refresh, progress and empty views. Each !! throws if an id is missing.
 */
class FragmentPointsHistoryBinding private constructor(private val rootView: View) : ViewBinding {
    val rootLayout: View = rootView
    val recyclerView: RecyclerView = rootView.findViewById<RecyclerView>(R.id.rail_list)!!
    val shimmerLayout = ShimmerHolder(rootView.findViewById(R.id.shimmer_layout)!!)
    val swipeRefresh: SwipeRefreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)!!
    /**
     * This is the layout's progress view under another name.
     */
    val loadingOverlay: View = rootView.findViewById<View>(R.id.progress)!!
    val emptyStateView: View = rootView.findViewById<View>(R.id.empty_text)!!

    override fun getRoot(): View = rootView

    /**
     * Does nothing; the views stay tied to rootView.
     */
    fun unbind() {}

    companion object {
        /**
         * With attachToParent true, inflate returns the parent, which then becomes this binding's
         * root.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentPointsHistoryBinding(inflater.inflate(R.layout.rewards_list, parent, attachToParent))
    }
}
