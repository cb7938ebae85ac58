/*
 * The home feed's coach marks: a one-screen hint (how to swipe, how to switch tabs); closing it runs onDone.
 */
package gn

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment

open class CoachMarkDialog(private val onDone: () -> Unit = {}) : DialogFragment() {
    protected open val hint = "Swipe up for the next video"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage(hint).setPositiveButton(android.R.string.ok, null).create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDone()
    }
}

class TabCoachMarkDialog(onDone: () -> Unit = {}) : CoachMarkDialog(onDone) {
    override val hint = "Tap Following for videos of the people you follow"
}
