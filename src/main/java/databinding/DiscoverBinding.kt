/*
 * Views of res.R.layout.discover.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.facebook.shimmer.ShimmerFrameLayout
import res.R

/**
 * Binds the discover screen: a search bar with back, search, clear and rewards controls, a feed
 * list with a bottom loader, a shimmer placeholder, and an empty state with its message. The
 * constructor takes a FrameLayout, so the inflated root must be one. Every view is found by id,
 * with !!, when the binding is built.
 */
class DiscoverBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    /**
     * rootContainer is rootView itself, which is also what getRoot returns.
     */
    val rootContainer: FrameLayout = rootView
    val backButton: ImageView = rootView.findViewById<ImageView>(R.id.back_button)!!
    val searchInput: AutoCompleteTextView = rootView.findViewById<AutoCompleteTextView>(R.id.search_input)!!
    /**
     * The search, clear and rewards controls are TextViews, not ImageViews.
     */
    val searchIcon: TextView = rootView.findViewById<TextView>(R.id.search_icon)!!
    val clearIcon: TextView = rootView.findViewById<TextView>(R.id.clear_icon)!!
    val rewardsButton: TextView = rootView.findViewById<TextView>(R.id.rewards_button)!!
    val contentLayout: LinearLayout = rootView.findViewById<LinearLayout>(R.id.content_layout)!!
    val feedRecycler: RecyclerView = rootView.findViewById<RecyclerView>(R.id.feed_recycler)!!
    /**
     * Both the list and the bottom loader are bound here; showing or hiding the loader is up to
     * the caller.
     */
    val bottomLoader: ProgressBar = rootView.findViewById<ProgressBar>(R.id.bottom_loader)!!
    val shimmerContainer: FrameLayout = rootView.findViewById<FrameLayout>(R.id.shimmer_container)!!
    /**
     * shimmerLayout sits inside shimmerContainer. Starting and stopping the shimmer is left to the
     * caller.
     */
    val shimmerLayout: ShimmerFrameLayout = rootView.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout)!!
    val emptyLayout: LinearLayout = rootView.findViewById<LinearLayout>(R.id.empty_layout)!!
    val emptyMessage: TextView = rootView.findViewById<TextView>(R.id.empty_message)!!
    val searchContainer: FrameLayout = rootView.findViewById<FrameLayout>(R.id.search_container)!!

    override fun getRoot(): View = rootView

    /** Releases the binding (it holds no variables or listeners). */
    fun unbind() {}

    companion object {
        /**
         * The cast needs the view that inflate returns to be a FrameLayout. With attachToParent
         * true, that view is the parent, so the parent must then be a FrameLayout, or a
         * ClassCastException is thrown.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DiscoverBinding(inflater.inflate(R.layout.discover, parent, attachToParent) as FrameLayout)
    }
}
