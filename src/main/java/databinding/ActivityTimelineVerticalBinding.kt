/*
 * Views of res.R.layout.activity_timeline_vertical.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import res.R

/**
 * Binds the vertical timeline screen: the toolbar, a close button, a swipe-refresh layout, a
 * ViewPager2 pager, and the empty, error and progress views. All of them are found by id when the
 * binding is constructed, and each is required.
 */
class ActivityTimelineVerticalBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Finds the view with id toolbar and wraps it in the toolbar layout's own binding class. The
     * !! throws here first if toolbar is absent.
     */
    val toolbar = LayoutMiririaToolbarBinding(rootView.findViewById<View>(R.id.toolbar)!!)
    val closeButton: ImageView = rootView.findViewById<ImageView>(R.id.close_button)!!
    val swipeRefresh: SwipeRefreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)!!
    val contentLayout: FrameLayout = rootView.findViewById<FrameLayout>(R.id.content_layout)!!
    /**
     * Only the ViewPager2 is bound; its adapter and page callbacks are for the caller to set.
     */
    val pager: ViewPager2 = rootView.findViewById<ViewPager2>(R.id.pager)!!
    val emptyText: TextView = rootView.findViewById<TextView>(R.id.empty_text)!!
    val errorView: TextView = rootView.findViewById<TextView>(R.id.error_view)!!
    val progress: ProgressBar = rootView.findViewById<ProgressBar>(R.id.progress)!!

    override fun getRoot(): View = rootView

    /** Releases the binding (it holds no variables or listeners). */
    fun unbind() {}

    companion object {
        /**
         * Inflates detached, with no parent, leaving the caller to set the root as content.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityTimelineVerticalBinding(inflater.inflate(R.layout.activity_timeline_vertical, null, false))
    }
}
