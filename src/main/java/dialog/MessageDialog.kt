/*
 * A message with one button; pressing it runs leftActionButtonClick.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

class MessageDialog(
    title: String = "",
    message: String = "",
    leftActionButtonText: String = "",
    private val leftActionButtonClick: () -> Unit = {}
) : DialogFragment() {
    init {
        arguments = bundleOf("title" to title, "message" to message, "leftActionButtonText" to leftActionButtonText)
    }

    // Read from the arguments, which the framework restores when it recreates this dialog.
    private val title get() = requireArguments().getString("title")
    private val message get() = requireArguments().getString("message")
    private val leftActionButtonText get() = requireArguments().getString("leftActionButtonText")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(leftActionButtonText) { _, _ -> leftActionButtonClick() }
            .create()
}
