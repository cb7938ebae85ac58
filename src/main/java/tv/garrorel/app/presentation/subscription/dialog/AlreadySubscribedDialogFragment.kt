/*
 * Shows a dialog that tells the user they are already subscribed, with a title and button text
 * taken from its view model. The dialog cannot be cancelled by back or an outside touch, so the OK
 * button, which dismisses it, is the only way out.
 */
package tv.garrorel.app.presentation.subscription.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R

class AlreadySubscribedDialogFragment : DialogFragment() {

    private val viewModel: AlreadySubscribedDialogViewModel by viewModel()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialogView =
            layoutInflater.inflate(R.layout.fragment_already_subscribed, null)
        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()
        // The view model must have set title and okBtnText by now; reading an unset lateinit
        // property throws.
        dialogView.findViewById<TextView>(R.id.tv_title)!!.text =
            viewModel.title
        dialogView.findViewById<Button>(R.id.btn_ok)!!.apply {
            text = viewModel.okBtnText
            // Focus starts on OK so that key navigation can confirm at once.
            requestFocus()
            setOnClickListener {
                dialog.dismiss()
            }
        }
        // A transparent window lets the inflated layout's own background show.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        this.isCancelable = false
        return dialog
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onStop() {
        super.onStop()
    }
}
