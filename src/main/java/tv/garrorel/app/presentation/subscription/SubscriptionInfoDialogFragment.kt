/*
 * Shows a non-cancelable dialog with a localized subscription notice that only its button closes.
 * The caller's message goes into the fragment arguments and is read back through a getter. Text
 * and button are set up each time the fragment reaches STARTED, using a view model shared with the
 * host activity.
 */
package tv.garrorel.app.presentation.subscription

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import tv.garrorel.app.R
import tv.garrorel.app.presentation.UserManagementViewModel

class SubscriptionInfoDialogFragment : DialogFragment {

    /**
     * Resolved lazily from the activity scope, so it is the same instance the host screen uses.
     */
    private val viewModelUser: UserManagementViewModel by sharedViewModel()

    private val message: String?
        get() = arguments?.getString("message")

    /**
     * A null message is stored too, and the default text is shown.
     */
    constructor(message: String? = null) : super() {
        arguments = bundleOf("message" to message)
    }

    /**
     * The framework recreates fragments through this no-argument constructor and then restores
     * their arguments, so message survives recreation.
     */
    constructor() : this(null)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialogView = layoutInflater.inflate(R.layout.subscription_info_dialog, null)

        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()

        lifecycleScope.launch {
            // The block reruns on every restart, setting the same text and listener again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                val infoText = dialogView.findViewById<TextView>(R.id.info_text)!!
                // For example, "Exclusive" lowercases to "exclusive" and picks the exclusive text,
                // while null, empty or any other value falls to the default.
                if (!message.isNullOrEmpty() && (message!!.lowercase() == "exclusive")) {
                    infoText.text =
                        viewModelUser.getLocalizedMessage("exclusive_error_message")
                }
                else {
                    infoText.text =
                        viewModelUser.getLocalizedMessage("subscription.message.plive")
                }

                val buttonYes = dialogView.findViewById<Button>(R.id.button_yes)!!

                buttonYes.setOnClickListener {
                    dialog.dismiss() // Close the dialog when the "yes" button is clicked
                }
            }
        }
        // Back presses and outside touches do not dismiss the dialog.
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
