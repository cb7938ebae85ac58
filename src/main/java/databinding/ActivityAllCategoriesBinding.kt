/*
 * Views of res.R.layout.activity_all_categories.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Finds the one view of activity_all_categories by id at construction and returns the inflated
 * layout as the root.
 */
class ActivityAllCategoriesBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * The !! makes construction throw a NullPointerException when the layout has no
     * fragment_container.
     */
    val fragmentContainer: FrameLayout = rootView.findViewById<FrameLayout>(R.id.fragment_container)!!

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflates with no parent, so the root has no layout params until it is set as content.
         */
        fun inflate(inflater: LayoutInflater) = ActivityAllCategoriesBinding(inflater.inflate(R.layout.activity_all_categories, null, false))
    }
}
