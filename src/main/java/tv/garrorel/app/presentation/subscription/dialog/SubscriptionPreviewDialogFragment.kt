/*
 * Shows a non-cancelable subscription preview dialog whose title, description and button labels
 * come from SubscriptionPreviewDialogViewModel. Subscribe reports the click to the view model and
 * then to the optional callback, while cancel runs its callback and closes the dialog. While
 * resumed, the fragment collects two boolean flows from the view model: true on one asks the host
 * activity to open subscription, true on the other shows an error screen, and either then
 * dismisses the dialog. The host activity must implement ISubscriptionDialogNavigation and
 * IErrorResponseFragment, or the casts throw.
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
import kotlinx.coroutines.Job
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.presentation.error.IErrorResponseFragment

/**
 * Both callbacks default to null, in which case the clicks do only their view-model or dismiss
 * work.
 */
class SubscriptionPreviewDialogFragment(
    private val onSubscribeClick: (() -> Unit)? = null,
    private val onSubscribeCancelClick: (() -> Unit)? = null,
) : DialogFragment() {

    private val viewModel by viewModel<SubscriptionPreviewDialogViewModel>()

    private var navigateJob: Job? = null
    private var localeInfoJob: Job? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The parent is null because the AlertDialog hosts this view through setView.
        val dialog = layoutInflater.inflate(R.layout.fragment_subscription_dialog, null)
        val builder: AlertDialog = AlertDialog.Builder(requireContext()).setView(dialog).create()

        // The !! makes a view id missing from the layout fail at creation.
        dialog.findViewById<TextView>(R.id.tv_subscribe_tittle)!!.text = viewModel.title
        dialog.findViewById<TextView>(R.id.tv_subscribe_desc)!!.text = viewModel.desc

        dialog.findViewById<Button>(R.id.button_subscribe)!!.apply {
            text = viewModel.subscribeBtnText
            // Subscribe takes initial focus, so it is the preselected choice.
            requestFocus()
            setOnClickListener {
                viewModel.onSubscribeClick()
                onSubscribeClick?.invoke()
            }
        }

        dialog.findViewById<Button>(R.id.button_cancel)!!.apply {
            text = viewModel.cancelBtnText
            setOnClickListener {
                onSubscribeCancelClick?.invoke()
                builder.dismiss()
            }
        }
        builder.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses and outside touches do not close the dialog; only cancel or the collected
        // flows do.
        setCancelable(false)

        return builder
    }

    override fun onResume() {
        super.onResume()
        // Cancelling the earlier job first keeps repeated resumes from stacking duplicate
        // collectors.
        navigateJob?.cancel()
        navigateJob = lifecycleScope.launchWhenResumed {
            viewModel.navigateToSubscribeFragment
                .flowWithLifecycle(lifecycle)
                .collect { navigate ->
                    if (navigate) {
                        (requireActivity() as ISubscriptionDialogNavigation).goToSubscription()
                        dialog?.dismiss()
                    }
                }
        }
        localeInfoJob?.cancel()
        localeInfoJob = lifecycleScope.launchWhenResumed {
            viewModel.showLocaleInfoDialog
                .flowWithLifecycle(lifecycle)
                .collect { navigate ->
                    if (navigate) {
                        (requireActivity() as IErrorResponseFragment)
                            .showErrorRespFragment("subscription.payment_not_allowed_msg")
                        dialog?.dismiss()
                    }
                }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
