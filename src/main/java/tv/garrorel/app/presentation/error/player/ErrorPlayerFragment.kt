/*
 * Shows a player error as a dialog that cannot be cancelled, filling its code and message from a
 * view model shared with the hosting activity. Creating the dialog logs a page view, then binds
 * the texts each time the fragment is started. Pressing OK clears the stored error code and asks
 * the hosting activity, cast to IErrorPlayerNavigation, to close the dialog.
 */
package tv.garrorel.app.presentation.error.player

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import tv.garrorel.app.R
import tv.garrorel.app.presentation.utils.clevertap.IClevertap

class ErrorPlayerFragment : DialogFragment() {
    private val clevertap: IClevertap by inject()
    /**
     * Scoped to the activity, so an error code set elsewhere in that activity is read here.
     */
    internal val viewModel: ErrorPlayerViewModel by sharedViewModel()

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        clevertap.onPageView("", "playerErrorScreen")
        val root = layoutInflater.inflate(R.layout.fragment_error_player, null)
        val builder = AlertDialog.Builder(requireContext()).setView(root)
        val viewDialog = builder.create()

        // Each lookup throws at dialog creation if the layout lacks that id.
        val errorText = root.findViewById<TextView>(R.id.error_text)!!
        val errorCode = root.findViewById<TextView>(R.id.errorCode)!!
        val errorOkBtn = root.findViewById<TextView>(R.id.error_ok_btn)!!

        lifecycleScope.launch {
            // Re-runs on every return to STARTED, refreshing both texts from the view model.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                errorCode.text = "Error ${viewModel.errorCode}"
                errorText.text = viewModel.getErrorCodeText()
                errorOkBtn.setOnClickListener {
                    viewModel.errorCode = null
                    // The hosting activity is expected to handle closing the error dialog
                    (requireActivity() as IErrorPlayerNavigation).closeErrorDialog()
                }
            }
        }
        errorOkBtn.requestFocus()
        // Back presses and outside taps do not dismiss it, so OK is the only way out.
        isCancelable = false
        return viewDialog
    }
}
