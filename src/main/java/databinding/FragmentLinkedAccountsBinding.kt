/*
 * Views of res.R.layout.fragment_linked_accounts.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Binds the linked-accounts screen's two account rows, Facebook and Instagram. Each row has an
 * icon, a status view, a switch and a connect view, all found by id when the binding is built.
 */
class FragmentLinkedAccountsBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * rootLayout is the root itself, the same object that getRoot returns.
     */
    val rootLayout: View = rootView
    val facebookIcon: ImageView = rootView.findViewById<ImageView>(R.id.facebook_icon)!!
    /**
     * Status and connect views are plain View fields; only the switches are SwitchCompat, which
     * carries the checked state.
     */
    val facebookStatus: View = rootView.findViewById<View>(R.id.facebook_status)!!
    val facebookSwitch: SwitchCompat = rootView.findViewById<SwitchCompat>(R.id.facebook_switch)!!
    val facebookConnect: View = rootView.findViewById<View>(R.id.facebook_connect)!!
    val instagramIcon: ImageView = rootView.findViewById<ImageView>(R.id.instagram_icon)!!
    val instagramStatus: View = rootView.findViewById<View>(R.id.instagram_status)!!
    val instagramSwitch: SwitchCompat = rootView.findViewById<SwitchCompat>(R.id.instagram_switch)!!
    val instagramConnect: View = rootView.findViewById<View>(R.id.instagram_connect)!!

    override fun getRoot(): View = rootView

    fun unbind() {}

    companion object {
        /**
         * With attachToParent true, LayoutInflater returns the parent. That makes rootView,
         * rootLayout and getRoot the parent, and each lookup then searches the whole parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentLinkedAccountsBinding(inflater.inflate(R.layout.fragment_linked_accounts, parent, attachToParent))
    }
}
