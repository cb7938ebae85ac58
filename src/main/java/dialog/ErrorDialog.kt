/*
 * A message with one button (or two: done and close) shown over an SDK screen; dismissing it runs onDismiss.
 */
package dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import res.R

class ErrorDialog(
    description: String = "",
    doneText: String = "",
    private val onDismiss: () -> Unit = {},
    singleButton: Boolean = true,
    private val isProductFeed: Boolean = false
) : DialogFragment() {
    init {
        arguments = bundleOf("description" to description, "doneText" to doneText, "singleButton" to singleButton)
    }

    // Read from the arguments, which the framework restores when it recreates this dialog.
    private val description get() = requireArguments().getString("description")
    private val doneText get() = requireArguments().getString("doneText")
    private val singleButton get() = requireArguments().getBoolean("singleButton")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
            .setMessage(description)
            .setPositiveButton(doneText) { _, _ -> dismiss(); onDismiss() }
        if (!singleButton) builder.setNegativeButton(R.string.close) { _, _ -> dismiss() }
        return builder.create()
    }
}
