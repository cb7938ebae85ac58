/*
 * The delete account question (res.R.layout.dialog_password): a message and, when the password must be checked
 * (isPasswordVerify), a password field with its error and progress; the buttons' listeners decide what happens.
 */
package iq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import res.R

class PasswordDialog(isDeleteScreen: Boolean = false, isPasswordVerify: Boolean = false) : DialogFragment() {
    init {
        arguments = bundleOf("isDeleteScreen" to isDeleteScreen, "isPasswordVerify" to isPasswordVerify)
    }

    // Read from the arguments, which the framework restores when it recreates this dialog; the setters below write there.
    val isDeleteScreen get() = requireArguments().getBoolean("isDeleteScreen")
    val isPasswordVerify get() = requireArguments().getBoolean("isPasswordVerify")
    private val title get() = requireArguments().getString("title")
    private val message get() = requireArguments().getString("message")
    private val positiveText get() = requireArguments().getString("positiveText")
    private var onPositive: (() -> Unit)? = null
    // Closes by default, as a recreated dialog has lost its listeners and cannot be cancelled otherwise.
    private var onNegative: (() -> Unit)? = { dismiss() }

    /** What is typed in the password field. */
    val password: String get() = view?.findViewById<EditText>(R.id.password_input)?.text?.toString().orEmpty()

    fun setTitle(text: String) { requireArguments().putString("title", text) }

    fun setMessage(text: String) { requireArguments().putString("message", text) }

    fun setPositiveButtonText(text: String) { requireArguments().putString("positiveText", text) }

    fun setPositiveClickListener(listener: () -> Unit) { onPositive = listener }

    fun setNegativeClickListener(listener: () -> Unit) { onNegative = listener }

    fun showProgress() { view?.findViewById<View>(R.id.progress)?.visibility = View.VISIBLE }

    fun hideProgress() { view?.findViewById<View>(R.id.progress)?.visibility = View.GONE }

    fun showError(text: String) {
        view?.findViewById<TextView>(R.id.password_error)?.apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_password, container, false).apply {
            findViewById<TextView>(R.id.title_text)!!.text = title
            findViewById<TextView>(R.id.message_text)!!.text = message
            findViewById<View>(R.id.password_input)!!.visibility = if (isPasswordVerify) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.submit_button)!!.apply {
                text = positiveText
                setOnClickListener { onPositive?.invoke() }
            }
            findViewById<View>(R.id.close_button)!!.setOnClickListener { onNegative?.invoke() }
        }
}
