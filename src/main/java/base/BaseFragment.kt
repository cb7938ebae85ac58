/*
 * Base of the social SDK's fragments: the layout that holds a screen's toolbar (layout_miriria_toolbar), its title
 * and its back and close buttons.
 */
package base

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import res.R

open class BaseFragment : Fragment() {
    private var rootLayout: View? = null

    fun setRootLayout(view: View) {
        rootLayout = view
    }

    fun setupRootLayout(view: View) = setRootLayout(view)

    fun setupToolbar(view: View) = setRootLayout(view)

    fun applyInsets(view: View) = setRootLayout(view)

    fun backView(): View? = getBackButton()

    fun closeView(): View? = getCloseButton()

    fun getTitleView(): TextView? = rootLayout?.findViewById(R.id.title_text)

    fun titleView(): TextView? = getTitleView()

    fun backButton(): View? = getBackButton()

    fun cancelButton(): View? = getCloseButton()

    /** The toolbar's second way back: its close button. */
    fun toolbarBackButton(): View? = getCloseButton()

    fun bindViews(view: View) = setRootLayout(view)

    /** The title; isSignedIn says which of the header's closing buttons the screen shows. */
    fun setTitle(title: String, isSignedIn: Boolean?) = setToolbarTitle(title)

    fun showTitle(title: String) = setToolbarTitle(title)

    fun signedOutView(): View? = rootLayout?.findViewById(R.id.signed_out_button)

    fun signedInView(): View? = rootLayout?.findViewById(R.id.signed_in_button)

    fun setToolbarTitle(title: String) {
        rootLayout?.findViewById<TextView>(R.id.title_text)?.text = title
    }

    fun getBackButton(): View? = rootLayout?.findViewById(R.id.back_button)

    fun getCloseButton(): View? = rootLayout?.findViewById(R.id.close_button)

    override fun onDestroyView() {
        super.onDestroyView()
        rootLayout = null
    }
}
