/*
 * Shows a non-cancelable alert dialog built from the user_dialog layout, with its description and
 * button label supplied by UserDialogViewModel LiveData, and a button that dismisses it.
 */
package tv.garrorel.presentation.error

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.presentation.subscription.dialog.UserDialogViewModel

class UserDialog : DialogFragment() {
    private val viewModel: UserDialogViewModel by viewModel()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view: View = layoutInflater.inflate(R.layout.user_dialog, null)
        val builder = AlertDialog.Builder(requireContext()).setView(view)
        val dialog: AlertDialog = builder.create()

        // Observed with the fragment as lifecycle owner, so text updates are delivered only while
        // it is started; a missing view is skipped through the safe call.
        viewModel.descriptionTxt.observe(this) {
            view.findViewById<TextView>(R.id.tv_subscribe_desc)?.text = it
        }
        viewModel.okBtnText.observe(this) {
            view.findViewById<Button>(R.id.button_cancel)?.apply {
                text = it
                // Setting the listener again on each label change replaces the earlier one instead
                // of adding another.
                setOnClickListener {
                    dialog.dismiss()
                }
            }
        }
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Back presses and outside touches cannot close the dialog, so the button is the only way
        // out.
        isCancelable = false
        return dialog
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
