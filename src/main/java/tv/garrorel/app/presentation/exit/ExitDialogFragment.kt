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
 * When onYesPress is null, Yes falls back to the shared view model's exit flag.
 */
class ExitDialogFragment(private val onYesPress: (() -> Unit)? = null) : DialogFragment() {

    /**
     * Activity-scoped, so whoever observes exitFromApp on the host activity sees the Yes press.
     */
    private val viewModel: ExitDialogViewModel by sharedViewModel()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = layoutInflater.inflate(R.layout.fragment_exit_dialog, null)

        val dialog = AlertDialog.Builder(requireContext())
            .setView(view)
            .create()

        lifecycleScope.launch {
            // Block re-runs on every return to STARTED, reapplying texts and listeners and moving
            // focus back to No.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                view.findViewById<TextView>(R.id.exit_text)!!.text =
                    viewModel.getLocalizedText("app.exit.confimation")

                view.findViewById<Button>(R.id.button_yes)!!.apply {
                    text = viewModel.getLocalizedText("global.yes")
                    setOnClickListener {
                        if (onYesPress != null) {
                            onYesPress.invoke()
                        } else {
                            viewModel.onExitButtonClick()
                        }
                    }
                }

                view.findViewById<Button>(R.id.button_no)!!.apply {
                    text = viewModel.getLocalizedText("global.no")
                    // Initial focus rests on No, not Yes.
                    requestFocus()
                    setOnClickListener {
                        dialog.dismiss()
                    }
                }

                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            }
        }

        // Back and outside taps do not dismiss; only the buttons close this dialog.
        setCancelable(false)

        return dialog
    }
}
