/*
 * Opens a subscription info dialog whose message depends on the watch button label, then resets
 * the play action in the view model.
 */
package tv.garrorel.app.presentation.details.presentation

import tv.garrorel.app.R
import tv.garrorel.app.presentation.subscription.SubscriptionInfoDialogFragment

internal class ShowSubscriptionInfoAction(
    private val fragment: DetailsFragment
) {
    suspend operator fun invoke() {

        //Pick the dialog message from the current watch button label.
        val message = when (fragment.binding.tvWatch.text.toString().lowercase()) {
            "exclusive" -> fragment.resources.getString(R.string.exclusive_error_message)
            "upgrade" -> fragment.viewModel.getLocalizedMessage("content_detail.not_entitled")
            else -> null
        }
        SubscriptionInfoDialogFragment(message).show(
            fragment.requireActivity().supportFragmentManager,
            SubscriptionInfoDialogFragment::class.simpleName
        )
        fragment.viewModel.resetBtnPlayAction()
    }
}
