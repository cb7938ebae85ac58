/*
 * Shows a modal subscription prompt whose texts come from the view model and whose two buttons go
 * to optional host callbacks. Subscribe reports to the view model and the subscribe callback.
 * Cancel runs the cancel callback and closes the dialog. In onCreate it collects two boolean flows
 * while resumed: true on the first asks the host activity to open subscription, true on the second
 * asks it to show an error fragment, and each then dismisses the dialog. The host activity must
 * implement both interfaces, or the casts throw.
 */
package tv.garrorel.app.presentation.subscription.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.presentation.error.IErrorResponseFragment

/**
 * Both callbacks are optional; a null one is skipped by the safe call.
 */
class SubscriptionDialogFragment(
    private val onSubscribeClick: (() -> Unit)? = null,
    private val onSubscribeCancelClick: (() -> Unit)? = null
) : DialogFragment() {

    private val viewModel: SubscriptionDialogViewModel by viewModel()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null parent is passed because the AlertDialog supplies the container.
        val dialogView = layoutInflater.inflate(R.layout.fragment_subscription_dialog, null)
        val alertDialog = AlertDialog.Builder(requireContext())
            .setView(dialogView).create()

        dialogView.findViewById<TextView>(R.id.tv_subscribe_tittle)!!.text = viewModel.title
        dialogView.findViewById<TextView>(R.id.tv_subscribe_desc)!!.text = viewModel.desc
        dialogView.findViewById<Button>(R.id.button_subscribe)!!.apply {
            text = viewModel.subscribeBtnText
            requestFocus()
            setOnClickListener {
                // Subscribe does not dismiss the dialog itself; dismissal waits for a true value
                // from one of the flows collected in onCreate.
                viewModel.onSubscribeClick()
                onSubscribeClick?.invoke()
            }
        }
        dialogView.findViewById<Button>(R.id.button_cancel)!!.apply {
            text = viewModel.cancelBtnText
            setOnClickListener {
                onSubscribeCancelClick?.invoke()
                alertDialog.dismiss()
            }
        }

        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses and outside touches cannot close it, so only cancel or a flow result
        // dismisses it.
        isCancelable = false
        return alertDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launchWhenResumed {
            viewModel.navigateToSubscribeFragment
                .flowWithLifecycle(this@SubscriptionDialogFragment.lifecycle)
                .collect {
                    // False values are ignored, so the dialog stays open.
                    if (it) {
                        (requireActivity() as ISubscriptionDialogNavigation).goToSubscription()
                        dialog?.dismiss()
                    }
                }
        }

        lifecycleScope.launchWhenResumed {
            viewModel.showLocaleInfoDialog
                .flowWithLifecycle(this@SubscriptionDialogFragment.lifecycle)
                .collect {
                    if(it) {
                        (requireActivity() as IErrorResponseFragment).showErrorRespFragment("subscription.payment_not_allowed_msg")
                        dialog?.dismiss()
                    }
                }
        }
    }
}
