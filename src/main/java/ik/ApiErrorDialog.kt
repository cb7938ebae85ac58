/*
 * Tells the user why the SDK cannot go on (business not found, account deactivated); OK runs onDone.
 */
package ik

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

class ApiErrorDialog(message: String = "", private val onDone: () -> Unit = {}) : DialogFragment() {
    init {
        arguments = bundleOf("message" to message)
    }

    // Read from the arguments, which the framework restores when it recreates this dialog.
    private val message get() = requireArguments().getString("message")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage(message).setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> onDone() }.create()
}
