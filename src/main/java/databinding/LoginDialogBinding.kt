/*
 * Views of res.R.layout.login_dialog.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Binds the login dialog. inflate inflates res.R.layout.login_dialog without a parent, and the
 * constructor resolves its three buttons by id with !!, so a layout missing any of them throws
 * before the dialog can use the binding.
 */
class LoginDialogBinding private constructor(private val rootView: View) : ViewBinding {
    val loginWithRedirectButton: Button = rootView.findViewById<Button>(R.id.login_with_redirect_button)!!
    val loginButton: Button = rootView.findViewById<Button>(R.id.login_button)!!
    val closeButton: Button = rootView.findViewById<Button>(R.id.close_button)!!

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = LoginDialogBinding(inflater.inflate(R.layout.login_dialog, null, false))
    }
}
