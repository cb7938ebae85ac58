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
import androidx.fragment.app.DialogFragment
import res.R

class PasswordDialog(val isDeleteScreen: Boolean, val isPasswordVerify: Boolean) : DialogFragment() {
    private var title = ""
    private var message = ""
    private var positiveText = ""
    private var onPositive: (() -> Unit)? = null
    private var onNegative: (() -> Unit)? = null

    /** What is typed in the password field. */
    val password: String get() = view?.findViewById<EditText>(R.id.password_input)?.text?.toString().orEmpty()

    fun setTitle(text: String) { title = text }

    fun setMessage(text: String) { message = text }

    fun setPositiveButtonText(text: String) { positiveText = text }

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
