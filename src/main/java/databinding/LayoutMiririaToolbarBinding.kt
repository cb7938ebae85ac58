/*
 * Views of res.R.layout.layout_miriria_toolbar (included by the SDK's screens as "toolbar").
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Wraps a toolbar view that is already inflated: the constructor is public and there is no
 * inflate. It finds the back, title, filter and share views inside that view, each forced with !!,
 * so a view lacking any of them throws at construction.
 */
class LayoutMiririaToolbarBinding(private val rootView: View) : ViewBinding {
    val backButton: ImageView = rootView.findViewById<ImageView>(R.id.back_button)!!
    val titleText: TextView = rootView.findViewById<TextView>(R.id.title_text)!!
    val filterButton: ImageView = rootView.findViewById<ImageView>(R.id.filter_button)!!
    val shareButton: ImageView = rootView.findViewById<ImageView>(R.id.share_button)!!

    override fun getRoot(): View = rootView
}
