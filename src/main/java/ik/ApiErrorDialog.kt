/*
 * Tells the user why the SDK cannot go on (business not found, account deactivated); OK runs onDone.
 */
package ik

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

class ApiErrorDialog(private val message: String, private val onDone: () -> Unit) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage(message).setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> onDone() }.create()
}
