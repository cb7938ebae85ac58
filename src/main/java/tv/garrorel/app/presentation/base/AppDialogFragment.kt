/*
 * Builds a non-cancelable confirmation dialog from an inflated layout, filling in the message and
 * the button labels passed to the constructor. A button is shown only when its label is non-empty,
 * so passing only messageText gives a dialog with no buttons. The positive button dismisses the
 * dialog and then runs onYesPress, while the negative button only dismisses it.
 */
package tv.garrorel.app.presentation.base

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import tv.garrorel.app.R

class AppDialogFragment(
    private val messageText: String,
    private val positiveButtonText: String = "",
    private val negativeButtonText: String = "",
    private val onYesPress: (() -> Unit)? = null
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = layoutInflater.inflate(R.layout.fragment_exit_dialog, null)
        val alertDialog = AlertDialog.Builder(requireContext())
        val dialog = alertDialog.setView(view).create()

        view.findViewById<TextView>(R.id.exit_text)!!.text = messageText

        val yesBtn = view.findViewById<View>(R.id.button_yes)!!
        // An empty label hides the button with GONE, so it takes no space in the layout.
        yesBtn.visibility = if (positiveButtonText == "") View.GONE else View.VISIBLE

        val noBtn = view.findViewById<View>(R.id.button_no)!!
        noBtn.visibility = if (negativeButtonText == "") View.GONE else View.VISIBLE

        view.findViewById<Button>(R.id.button_yes)!!.apply {
            text = positiveButtonText
            requestFocus()
            setOnClickListener {
                dialog.dismiss()
                onYesPress?.invoke()
            }
        }
        view.findViewById<Button>(R.id.button_no)!!.apply {
            text = negativeButtonText
            setOnClickListener {
                dialog.dismiss()
            }
        }

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back press cannot close the dialog, so it closes only through a shown button.
        isCancelable = false
        return dialog
    }
}
