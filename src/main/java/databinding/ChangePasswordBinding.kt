/*
 * Views of res.R.layout.change_password.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Binds the change-password form: three password inputs, each paired with its own error text, a
 * submit button, a terms text and a progress view. They are all found by id when the binding is
 * built.
 */
class ChangePasswordBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * rootLayout is the root itself, the same object that getRoot returns.
     */
    val rootLayout: View = rootView
    val submitButton: Button = rootView.findViewById<Button>(R.id.submit_button)!!
    val termsText: TextView = rootView.findViewById<TextView>(R.id.terms_text)!!
    val oldPasswordInput: EditText = rootView.findViewById<EditText>(R.id.old_password_input)!!
    val oldPasswordError: TextView = rootView.findViewById<TextView>(R.id.old_password_error)!!
    val newPasswordInput: EditText = rootView.findViewById<EditText>(R.id.new_password_input)!!
    val newPasswordError: TextView = rootView.findViewById<TextView>(R.id.new_password_error)!!
    val confirmPasswordInput: EditText = rootView.findViewById<EditText>(R.id.confirm_password_input)!!
    val confirmPasswordError: TextView = rootView.findViewById<TextView>(R.id.confirm_password_error)!!
    /**
     * Typed only as View, so callers can toggle its visibility but have no ProgressBar methods.
     */
    val progressBar: View = rootView.findViewById<View>(R.id.progress)!!

    override fun getRoot(): View = rootView

    /**
     * Both this and unbind have empty bodies, so calling either one changes no view.
     */
    fun executePendingBindings() {}

    fun unbind() {}

    companion object {
        /**
         * With attachToParent true, LayoutInflater returns the parent rather than the inflated
         * layout. In that case rootView, rootLayout and getRoot are all the parent, and each
         * lookup searches the whole parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ChangePasswordBinding(inflater.inflate(R.layout.change_password, parent, attachToParent))
    }
}
