/*
 * Shows an app update prompt as a dialog whose texts come from AppUpdateDialogViewModel and are
 * filled in by a coroutine after the dialog is built. The forceUpgrade flag travels through the
 * fragment arguments and chooses the description and cancel label. Callbacks passed to the
 * constructor run when the update or cancel button is pressed.
 */
package tv.garrorel.app.presentation.appupdate

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R

class AppUpdateDialogFragment(
    forceUpgrade: Boolean = false,
    val onUpdateClick: (() -> Unit)? = null,
    val onCancelClick: (() -> Unit)? = null,
) : DialogFragment() {

    init {
        // The constructor parameter is not kept as a property, so the arguments bundle is the only
        // place the forceUpgrade getter can read it from.
        arguments = bundleOf("forceUpgrade" to forceUpgrade)
    }

    // Read from the arguments, which the framework restores when it recreates this dialog.
    val forceUpgrade get() = requireArguments().getBoolean("forceUpgrade")

    private val viewModel by viewModel<AppUpdateDialogViewModel>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val v: View = layoutInflater.inflate(R.layout.fragment_subscription_dialog, null)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val d: AlertDialog = AlertDialog.Builder(requireContext())
            .setView(v)
            .create()
        // The texts come from suspend calls, so the dialog is returned at once and each view fills
        // in when its lookup completes, with the work bound to lifecycleScope.
        lifecycleScope.launch {
            v.findViewById<TextView>(R.id.tv_subscribe_tittle)!!.apply {
                text = viewModel.title()
            }

            v.findViewById<TextView>(R.id.tv_subscribe_desc)!!.apply {
                text = viewModel.desc(forceUpgrade)
            }

            v.findViewById<Button>(R.id.button_subscribe)!!.apply {
                text = viewModel.updateBtnText()
                // Gives the update button the initial focus.
                requestFocus()
                setOnClickListener {
                    d.dismiss()
                    onUpdateClick?.invoke()
                }
            }
            v.findViewById<Button>(R.id.button_cancel)!!.apply {
                text = viewModel.cancelBtnText(forceUpgrade)
                // Cancel runs its callback before dismissing, while update dismisses first.
                setOnClickListener {
                    onCancelClick?.invoke()
                    d.dismiss()
                }
            }

            // The transparent window background lets the inflated layout's own background show.
            d.window?.setBackgroundDrawableResource(R.color.transparent)
            isCancelable = false
        }
        return d
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
