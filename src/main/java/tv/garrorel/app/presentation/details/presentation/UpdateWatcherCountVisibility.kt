/*
 * Shows the watcher-count row only when the count reaches the view model's parsed threshold.
 */
package tv.garrorel.app.presentation.details.presentation

import android.view.View

internal suspend fun DetailsFragment.updateWatcherCountVisibility(watcherCount: Long) {
    binding.countLinearLayout.visibility =
        if (
            (watcherCount >= viewModel.getWatchersCountValue().toLong())
        ) View.VISIBLE else View.GONE
}
