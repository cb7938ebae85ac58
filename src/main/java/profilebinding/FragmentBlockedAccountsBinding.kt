/*
 * Views of res.R.layout.fragment_blocked_accounts.
 */
package profilebinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.facebook.shimmer.ShimmerFrameLayout
import res.R

/**
 * Inflates the blocked accounts layout and finds its toolbar, shimmer, content, list and empty
 * views once, at construction. A missing id fails there through the !!.
 */
class FragmentBlockedAccountsBinding private constructor(private val rootView: View) : ViewBinding {
    val toolbarLayout: View = rootView.findViewById<View>(R.id.toolbar_layout)!!
    val shimmerLayout: ShimmerFrameLayout = rootView.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout)!!
    val contentLayout: View = rootView.findViewById<View>(R.id.content_layout)!!
    /**
     * The blocked users list uses the id rail_list, as the lists of the earn points and coupons
     * layouts do.
     */
    val rvBlockedUsers: RecyclerView = rootView.findViewById<RecyclerView>(R.id.rail_list)!!
    val emptyView: View = rootView.findViewById<View>(R.id.empty_text)!!

    override fun getRoot(): View = rootView

    fun unbind() {}

    companion object {
        /**
         * attachToParent true makes LayoutInflater return the parent, which then becomes the root
         * the lookups start from.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentBlockedAccountsBinding(inflater.inflate(R.layout.fragment_blocked_accounts, parent, attachToParent))
    }
}
