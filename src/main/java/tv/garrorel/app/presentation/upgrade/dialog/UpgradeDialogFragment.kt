/*
 * Builds a non-cancelable upgrade dialog in one of three modes taken from the arguments: tvod mode
 * (tvodDialog true), ended-live-event mode (non-empty liveEventErrorCode), or the default upgrade
 * offer. Every label is looked up by message key through the view model. The mode decides which
 * keys are used, which views show, and what each button does. Subscribe runs the optional
 * callback, then opens UpgradeActivity with the GOLD extra set.
 */
package tv.garrorel.app.presentation.upgrade.dialog

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

import org.koin.androidx.viewmodel.ext.android.viewModel

import tv.garrorel.app.R
import tv.garrorel.app.presentation.upgrade.UpgradeActivity

class UpgradeDialogFragment(
    private val onSubscribeClick: (() -> Unit)? = null,
    private val onSubscribeCancelClick: (() -> Unit)? = null,
    tvodDialog: Boolean = false,
    liveEventErrorCode: String = "",
) : DialogFragment() {

    init {
        // Only the two flags are stored in the arguments; the click callbacks are kept only in
        // this instance's fields.
        arguments = bundleOf("tvodDialog" to tvodDialog, "liveEventErrorCode" to liveEventErrorCode)
    }

    // Read from the arguments, which the framework restores when it recreates this dialog.
    private val tvodDialog get() = requireArguments().getBoolean("tvodDialog")
    private val liveEventErrorCode get() = requireArguments().getString("liveEventErrorCode").orEmpty()

    /**
     * Resolved lazily through Koin on first access, which happens inside onCreateDialog.
     */
    private val viewModel: UpgradeDialogViewModel by viewModel()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = layoutInflater.inflate(R.layout.fragment_subscription_dialog, null)

        // The !! makes a layout that lacks these ids fail at once with a NullPointerException.
        val subscribeButton = dialogView.findViewById<Button>(R.id.button_subscribe)!!
        val cancelButton = dialogView.findViewById<Button>(R.id.button_cancel)!!

        val alertDialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()

        // tvod mode takes precedence over the error code: with tvodDialog true, the title is
        // hidden and the logo shown whatever liveEventErrorCode holds.
        if (tvodDialog) {
            dialogView.findViewById<View>(R.id.tv_subscribe_tittle)!!.visibility = View.GONE
            dialogView.findViewById<View>(R.id.logo)!!.visibility = View.VISIBLE
        } else {
            if (liveEventErrorCode.isNotEmpty()) {
                dialogView.findViewById<View>(R.id.logo)!!.visibility = View.VISIBLE
                dialogView.findViewById<View>(R.id.tv_subscribe_tittle)!!.visibility = View.GONE
                dialogView.findViewById<TextView>(R.id.tv_subscribe_tittle)!!.text = viewModel.getLocalizedMessageAsync("playback.error.eventEnd")
            } else {
                dialogView.findViewById<TextView>(R.id.tv_subscribe_tittle)!!.text = viewModel.getLocalizedMessageAsync("global.hey")
            }
        }

        // Example: tvodDialog false and liveEventErrorCode "X" give the eventEnd description, a
        // hidden subscribe button, the "error.go.back" cancel label, and a cancel that runs
        // onSubscribeCancelClick.
        dialogView.findViewById<TextView>(R.id.tv_subscribe_desc)!!.let { textView ->
            textView.text = if (tvodDialog) {
                viewModel.getLocalizedMessageAsync("tvod_instruction")
            } else {
                if (liveEventErrorCode.isNotEmpty()) {
                    viewModel.getLocalizedMessageAsync("playback.error.eventEnd")
                } else {
                    viewModel.getLocalizedMessageAsync("upgrade_now_watching_message")
                }
            }
        }
        subscribeButton.text = viewModel.getLocalizedMessageAsync("global.upgrade_gold_plan")

        if (tvodDialog || liveEventErrorCode.isNotEmpty()) {
            subscribeButton.visibility = View.GONE
        }

        subscribeButton.requestFocus()

        subscribeButton.setOnClickListener {
            // The dialog is dismissed first, then the callback runs and UpgradeActivity starts; in
            // tvod mode the click only dismisses.
            alertDialog.dismiss()
            if (!tvodDialog) {
                onSubscribeClick?.invoke()
                startActivity(
                    Intent(
                        requireContext(),
                        UpgradeActivity::class.java
                    ).apply { putExtra("tv.garrorel.app.presentation.upgrade.GOLD", true) }
                )
            }
        }

        cancelButton.text = when {
            tvodDialog -> viewModel.getLocalizedMessageAsync("error.ok")
            liveEventErrorCode.isNotEmpty() -> viewModel.getLocalizedMessageAsync("error.go.back")
            else -> viewModel.getLocalizedMessageAsync("global.cancel")
        }

        cancelButton.setOnClickListener {
            // The cancel callback runs in every case except a tvod dialog with an empty error
            // code, and the dialog is dismissed either way.
            if (!tvodDialog || liveEventErrorCode.isNotEmpty())
                onSubscribeCancelClick?.invoke()
            alertDialog.dismiss()
        }

        // A transparent window background leaves only the inflated layout's own drawing visible.
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Back presses and outside touches no longer close the dialog, so only the two buttons
        // dismiss it.
        isCancelable = false

        return alertDialog
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

}
