/*
 * A message with one button (or two: done and close) shown over an SDK screen; dismissing it runs onDismiss.
 */
package dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import res.R

class ErrorDialog(
    private val description: String,
    private val doneText: String,
    private val onDismiss: () -> Unit,
    private val singleButton: Boolean,
    private val isProductFeed: Boolean
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
            .setMessage(description)
            .setPositiveButton(doneText) { _, _ -> dismiss(); onDismiss() }
        if (!singleButton) builder.setNegativeButton(R.string.close) { _, _ -> dismiss() }
        return builder.create()
    }
}
