/*
 * Shows a non-cancelable Yes/No dialog whose texts come from the shared view model once the
 * fragment is started. Yes runs the constructor callback if one is present, or sets the view
 * model's exit flag. If a recreation dropped the callback, Yes only dismisses. onSaveInstanceState
 * records whether a callback existed, and onCreateDialog reads that record to detect the lost
 * case.
 */
package tv.garrorel.app.presentation.exit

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

/**
 * When onYesPress is null, Yes falls back to the shared view model's exit flag, except after a
 * recreation that lost the callback the dialog was shown with: then Yes only dismisses.
 */
class ExitDialogFragment(private val onYesPress: (() -> Unit)? = null) : DialogFragment() {

    /**
     * True when this instance was recreated without the callback it was first shown with.
     */
    private var yesCallbackLost = false

    private val viewModel: ExitDialogViewModel by sharedViewModel()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Example: an instance shown with a callback and then recreated without one has a null
        // onYesPress and a saved true, so this becomes true. A fresh instance has no saved state,
        // so it stays false.
        yesCallbackLost = onYesPress == null &&
            savedInstanceState?.getBoolean(KEY_HAS_YES_CALLBACK) == true
        val view = layoutInflater.inflate(R.layout.fragment_exit_dialog, null)

        val dialog = AlertDialog.Builder(requireContext())
            .setView(view)
            .create()

        lifecycleScope.launch {
            // Because this runs inside repeatOnLifecycle, each return to STARTED fetches the texts
            // again and reattaches the listeners.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                view.findViewById<TextView>(R.id.exit_text)!!.text =
                    viewModel.getLocalizedText("app.exit.confimation")

                view.findViewById<Button>(R.id.button_yes)!!.apply {
                    text = viewModel.getLocalizedText("global.yes")
                    setOnClickListener {
                        if (onYesPress != null) {
                            onYesPress.invoke()
                        } else if (yesCallbackLost) {
                            dialog.dismiss()
                        } else {
                            viewModel.onExitButtonClick()
                        }
                    }
                }

                view.findViewById<Button>(R.id.button_no)!!.apply {
                    text = viewModel.getLocalizedText("global.no")
                    // Initial focus goes to No rather than Yes.
                    requestFocus()
                    setOnClickListener {
                        dialog.dismiss()
                    }
                }

                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            }
        }

        // With this, back presses and outside touches do not close the dialog, so only the two
        // buttons do.
        setCancelable(false)

        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Carrying yesCallbackLost forward keeps the flag true across later recreations, even
        // though onYesPress stays null after the first one.
        outState.putBoolean(KEY_HAS_YES_CALLBACK, onYesPress != null || yesCallbackLost)
    }

    private companion object {
        const val KEY_HAS_YES_CALLBACK = "has_yes_callback"
    }
}
