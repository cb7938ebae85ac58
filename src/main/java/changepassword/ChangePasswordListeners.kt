/*
 * The password change screen's answers: the result dialog's buttons and the privacy-policy link in its terms text.
 */
package changepassword

import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.View
import androidx.fragment.app.Fragment
import dialog.ConfirmationDialog
import nav.NavUtils
import res.R

/** Closes the result dialog; after a successful change it also leaves the screen. */
class SuccessListener(private val success: Boolean, private val fragment: Fragment, private val dialog: ConfirmationDialog) :
    () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        if (success) fragment.activity?.onBackPressed()
    }
}

class DismissListener(private val dialog: ConfirmationDialog) : () -> Unit {
    override fun invoke() = dialog.dismiss()
}

/** Opens the privacy policy in the profile graph's web view. */
class TermsSpan(private val fragment: Fragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        NavUtils.findNavController(fragment).navigate(R.id.webViewFragment,
            Bundle().apply { putString("title", fragment.getString(R.string.privacy_policy)) })
    }
}
