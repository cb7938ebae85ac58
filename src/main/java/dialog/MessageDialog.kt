/*
 * A message with one button; pressing it runs leftActionButtonClick.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class MessageDialog(
    private val title: String,
    private val message: String,
    private val leftActionButtonText: String,
    private val leftActionButtonClick: () -> Unit = {}
) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(leftActionButtonText) { _, _ -> leftActionButtonClick() }
            .create()
}
