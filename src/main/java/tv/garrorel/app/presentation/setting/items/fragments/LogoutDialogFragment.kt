/*
 * Shows a logout confirmation dialog built from a custom layout inside an AlertDialog. Once the
 * fragment is started, a coroutine fills in the message and button labels and wires the buttons.
 * The Yes button hands off to the shared settings view model's logout handler, and the No button
 * just dismisses the dialog.
 */
package tv.garrorel.app.presentation.setting.items.fragments

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import tv.garrorel.app.R
import tv.garrorel.app.presentation.setting.SettingViewModel

class LogoutDialogFragment : DialogFragment() {

    /**
     * The view model is scoped to the host activity, so the logout click reaches the same
     * SettingViewModel instance the settings screen uses.
     */
    private val viewModel by sharedViewModel<SettingViewModel>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null root is passed because the dialog builder attaches this view itself.
        val view = layoutInflater.inflate(R.layout.fragment_exit_dialog, null)
        val builder = AlertDialog.Builder(requireContext()).setView(view)
        val dialog = builder.create()

        // Button labels are localized through the view model, so they are filled in once the fragment is started
        lifecycleScope.launch {
            // The block runs again each time the fragment returns to STARTED, which resets the
            // texts and listeners, and it is cancelled when the fragment stops.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                val exitText: TextView = view.findViewById(R.id.exit_text)!!
                exitText.text = resources.getString(R.string.logout_info)

                val buttonYes = view.findViewById<Button>(R.id.button_yes)!!
                buttonYes.text = viewModel.getLocalizedText("global.yes")
                buttonYes.setOnClickListener { viewModel.onLogoutButtonClick() }

                val buttonNo = view.findViewById<Button>(R.id.button_no)!!
                buttonNo.text = viewModel.getLocalizedText("global.no")
                // Focus starts on the non-destructive choice, so accidentally confirming does not
                // log the user out.
                buttonNo.requestFocus()
                buttonNo.setOnClickListener { dialog.dismiss() }
                // A transparent window background lets only the layout's own background show
                // around the content.
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            }
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
