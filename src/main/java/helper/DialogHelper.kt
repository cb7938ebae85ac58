/*
 * Shows an error message over a screen in a one-button dialog.
 */
package helper

import androidx.fragment.app.Fragment
import dialog.MessageDialog
import res.R

object DialogHelper {
    fun showMessage(fragment: Fragment, message: String) = showError(fragment, message)

    fun showError(fragment: Fragment, message: String) {
        MessageDialog("", message, fragment.getString(R.string.ok)).show(fragment.parentFragmentManager, "TAG")
    }
}
