/*
 * Views of res.R.layout.earn_points (EarnPointsFragment).
 */
package pq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Inflates the earn points layout and finds its five views once, at construction. A layout missing
 * any of these ids makes the !! throw a NullPointerException there.
 */
class EarnPointsBinding private constructor(private val rootView: View) : ViewBinding {
    val contentLayout: View = rootView.findViewById(R.id.content_layout)!!
    val emptyView: TextView = rootView.findViewById(R.id.empty_text)!!
    val recyclerView: RecyclerView = rootView.findViewById(R.id.rail_list)!!
    val couponsButton: View = rootView.findViewById(R.id.coupons_button)!!
    val myCouponsButton: View = rootView.findViewById(R.id.my_coupons_button)!!

    override fun getRoot(): View = rootView

    fun unbind() {}

    companion object {
        /**
         * With attach true, LayoutInflater returns the parent rather than the layout's root, so
         * the lookups search from the parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            EarnPointsBinding(inflater.inflate(R.layout.earn_points, parent, attach))
    }
}
