/*
 * Views of res.R.layout.fragment_settings.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Binds the settings screen's layout. inflate inflates res.R.layout.fragment_settings, and the
 * private constructor looks up each option, divider, button and text by id once, so every property
 * is set before the binding is returned. Each lookup is forced with !!, so a layout without one of
 * these ids throws NullPointerException at inflation rather than on first use.
 */
class FragmentSettingsBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * This is the same View as rootView and getRoot(), not a child found by id.
     */
    val settingsRoot: View = rootView
    val logoutButton: Button = rootView.findViewById<Button>(R.id.logout_button)!!
    val versionText: TextView = rootView.findViewById<TextView>(R.id.version_text)!!
    val facebookOption: View = rootView.findViewById<View>(R.id.facebook_option)!!
    val facebookDivider: View = rootView.findViewById<View>(R.id.facebook_divider)!!
    val termsOption: View = rootView.findViewById<View>(R.id.terms_option)!!
    val termsDivider: View = rootView.findViewById<View>(R.id.terms_divider)!!
    val privacyOption: View = rootView.findViewById<View>(R.id.privacy_option)!!
    val privacyDivider: View = rootView.findViewById<View>(R.id.privacy_divider)!!
    val helpOption: View = rootView.findViewById<View>(R.id.help_option)!!
    val helpDivider: View = rootView.findViewById<View>(R.id.help_divider)!!
    val shareOption: View = rootView.findViewById<View>(R.id.share_option)!!
    val deleteAccountOption: View = rootView.findViewById<View>(R.id.delete_account_option)!!

    override fun getRoot(): View = rootView

    /**
     * Does nothing, because the binding holds only view references and no listeners or variables.
     */
    fun unbind() {}

    companion object {
        /**
         * When attachToParent is true, LayoutInflater.inflate returns parent, so rootView and
         * every lookup above search the parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentSettingsBinding(inflater.inflate(R.layout.fragment_settings, parent, attachToParent))
    }
}
