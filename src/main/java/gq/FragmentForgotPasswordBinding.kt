/*
 * Views of res.R.layout.fragment_forgot_password.
 */
package gq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Like the other bindings here, every view is looked up once at construction, and a missing id
 * throws at inflate time.
 */
class FragmentForgotPasswordBinding private constructor(private val rootView: View) : ViewBinding {
    val rootLayout: View = rootView
    val submitButton: Button = rootView.findViewById<Button>(R.id.submit_button)!!
    val emailInput: EditText = rootView.findViewById<EditText>(R.id.email_input)!!
    /**
     * loadingView is the view with id progress.
     */
    val loadingView: View = rootView.findViewById<View>(R.id.progress)!!

    override fun getRoot(): View = rootView

    fun unbind() {}

    companion object {
        /**
         * When attachToParent is true and parent is non-null, LayoutInflater.inflate returns the
         * parent itself. In that case rootView and getRoot() are the parent, and the lookups
         * search the whole parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentForgotPasswordBinding(inflater.inflate(R.layout.fragment_forgot_password, parent, attachToParent))
    }
}
