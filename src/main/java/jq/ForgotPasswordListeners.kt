/*
 * Arguments and the e-mail field's watcher of the password reset screen (ForgotPasswordFragment).
 */
package jq

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import androidx.navigation.NavArgs
import res.R

/** Safe Args arguments of the profile graph's password reset: the e-mail to prefill. */
class ForgotPasswordArgs(val email: String?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = ForgotPasswordArgs(bundle.getString("email"))
    }
}

/** Shows the submit button's text as enabled while an e-mail is typed, as disabled while the field is empty. */
class EmailTextWatcher(private val fragment: Fragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val button = fragment.view?.findViewById<TextView>(R.id.submit_button) ?: return
        button.setTextColor(ContextCompat.getColor(fragment.requireContext(),
            if (s.isNullOrEmpty()) R.color.button_text_disabled else R.color.button_text_enabled))
    }
}
