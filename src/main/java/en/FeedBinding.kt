/*
 * Views of res.R.layout.feed (the home feed) and of its included shimmer and error layouts.
 */
package en

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import base.RemoteImageView
import com.facebook.shimmer.ShimmerFrameLayout
import com.miriria.base.presentation.customView.ObvaToMediumTextView
import res.R

/**
 * Binds the home feed layout and its included parts. inflate inflates res.R.layout.feed, and the
 * constructor resolves the top-level views by id, forcing each with !!. Each include is then
 * wrapped in a nested binding that searches only inside that include's root. This scoping is what
 * keeps repeated ids apart: close_button and ad_container occur in both the shimmer and error
 * includes, and each nested lookup finds its own copy. Any missing id throws NullPointerException
 * at inflation.
 */
class FeedBinding private constructor(private val rootView: View) : ViewBinding {
    val swipeRefresh: SwipeRefreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)!!
    val contentContainer: FrameLayout = rootView.findViewById<FrameLayout>(R.id.content_container)!!
    val viewPager: ViewPager2 = rootView.findViewById<ViewPager2>(R.id.view_pager)!!
    val topBar: LinearLayout = rootView.findViewById<LinearLayout>(R.id.top_bar)!!
    /**
     * back_button is also an id inside errorLayout. A lookup from rootView returns whichever match
     * comes first in the view tree.
     */
    val backButton: ImageView = rootView.findViewById<ImageView>(R.id.back_button)!!
    val forYouTab: ObvaToMediumTextView = rootView.findViewById<ObvaToMediumTextView>(R.id.for_you_tab)!!
    val followingTab: ObvaToMediumTextView = rootView.findViewById<ObvaToMediumTextView>(R.id.following_tab)!!
    val customMenuButton: TextView = rootView.findViewById<TextView>(R.id.custom_menu_button)!!
    val discoverButton: TextView = rootView.findViewById<TextView>(R.id.discover_button)!!
    val profileImage: RemoteImageView = rootView.findViewById<RemoteImageView>(R.id.profile_image)!!
    val loggedInView: View = rootView.findViewById<View>(R.id.logged_in_view)!!
    val loadingView: ProgressBar = rootView.findViewById<ProgressBar>(R.id.loading_view)!!
    val emptyMessage: TextView = rootView.findViewById<TextView>(R.id.empty_message)!!
    val noInternetView: TextView = rootView.findViewById<TextView>(R.id.no_internet_view)!!
    val bannerContainer: FrameLayout = rootView.findViewById<FrameLayout>(R.id.banner_container)!!
    /**
     * tabShimmer and initialShimmer wrap two includes of the same shimmer layout. Each
     * ShimmerBinding searches only its own root, so their same-named children stay separate.
     */
    val tabShimmer = ShimmerBinding(rootView.findViewById<View>(R.id.tab_shimmer)!!)
    val initialShimmer = ShimmerBinding(rootView.findViewById<View>(R.id.initial_shimmer)!!)
    val errorLayout = ErrorBinding(rootView.findViewById<View>(R.id.error_layout)!!)

    override fun getRoot(): View = rootView

    /** Releases the binding (it holds no variables or listeners). */
    fun unbind() {}

    /** The placeholder shown while a feed loads. */
    class ShimmerBinding(val root: View) {
        /**
         * These lookups start at this include's root, not at the feed's root.
         */
        val firstShimmer: ShimmerFrameLayout = root.findViewById<ShimmerFrameLayout>(R.id.first_shimmer)!!
        val secondShimmer: ShimmerFrameLayout = root.findViewById<ShimmerFrameLayout>(R.id.second_shimmer)!!
        val thirdShimmer: ShimmerFrameLayout = root.findViewById<ShimmerFrameLayout>(R.id.third_shimmer)!!
        val fourthShimmer: ShimmerFrameLayout = root.findViewById<ShimmerFrameLayout>(R.id.fourth_shimmer)!!
        /**
         * Each of the four items is searched separately, so the shared id R.id.shimmer resolves to
         * a different view in each.
         */
        val firstItem = ItemBinding(root.findViewById<View>(R.id.first_item)!!)
        val secondItem = ItemBinding(root.findViewById<View>(R.id.second_item)!!)
        val thirdItem = ItemBinding(root.findViewById<View>(R.id.third_item)!!)
        val fourthItem = ItemBinding(root.findViewById<View>(R.id.fourth_item)!!)
        val closeButton: ImageView = root.findViewById<ImageView>(R.id.close_button)!!
        val adContainer: FrameLayout = root.findViewById<FrameLayout>(R.id.ad_container)!!
    }

    /**
     * Wraps one placeholder row and finds the single shimmer inside it.
     */
    class ItemBinding(val root: View) {
        val shimmer: ShimmerFrameLayout = root.findViewById<ShimmerFrameLayout>(R.id.shimmer)!!
    }

    /** The full-screen error of a failed start. */
    class ErrorBinding(val root: View) {
        /**
         * Scoped to the error include, so this back button and close button are not the top-level
         * ones with the same ids.
         */
        val backButton: ImageView = root.findViewById<ImageView>(R.id.back_button)!!
        val closeButton: TextView = root.findViewById<TextView>(R.id.close_button)!!
        val adContainer: FrameLayout = root.findViewById<FrameLayout>(R.id.ad_container)!!
    }

    companion object {
        /**
         * When attachToParent is true, LayoutInflater returns parent, and the lookups, including
         * the nested bindings, then start from parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FeedBinding(inflater.inflate(R.layout.feed, parent, attachToParent))
    }
}
