/*
 * Views of res.R.layout.fragment_delete_accounts.
 */
package gq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import res.R

/**
 * The views are looked up once, at construction. Each !! throws if the inflated layout lacks that
 * id, so a missing id fails when the binding is inflated rather than when the view is first used.
 */
class FragmentDeleteAccountsBinding private constructor(private val rootView: View) : ViewBinding {
    val rootLayout: View = rootView
    /**
     * titleText is bound to the view with id message_text.
     */
    val titleText: TextView = rootView.findViewById<TextView>(R.id.message_text)!!
    val deleteButton: View = rootView.findViewById<View>(R.id.delete_button)!!

    override fun getRoot(): View = rootView

    /**
     * The binding keeps nothing that needs releasing, so this does nothing.
     */
    fun unbind() {}

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentDeleteAccountsBinding(inflater.inflate(R.layout.fragment_delete_accounts, parent, attachToParent))
    }
}
