/*
 * Sets the watch button label from the given text and makes the button visible.
 */
package tv.garrorel.app.presentation.details.presentation

import android.view.Gravity
import android.view.View

import tv.garrorel.app.R

internal class SetupWatchButtonAction(
    private val text: String?,
    private val fragment: DetailsFragment,
) {
    suspend operator fun invoke() {
        // When the text matches the localized "subscribe" message, the premium string is shown
        // centered instead, and any other text is shown as given.
        if (text == fragment.viewModel.getLocalizedMessage("subscribe")) {
            fragment.binding.tvWatch.text =
                fragment.resources.getString(R.string.get_premium)
            fragment.binding.tvWatch.gravity = Gravity.CENTER
        } else {
            fragment.binding.tvWatch.text = text
        }
        fragment.binding.tvWatch.visibility = View.VISIBLE
    }
}
