/*
 * Hides the watcher-count row for trailers, or when the count is below the view model's threshold,
 * e.g. 3 against 5.
 */
package tv.garrorel.app.presentation.playback

import android.view.View

private suspend fun PlayerActivity.updateWatcherCountVisibility(
    watchCount: Long
) {
    val watchersCount = viewModel.getWatchersCountValue().toLong()
    countLinearLayout.visibility = if ((watchCount < watchersCount) || isTrailer) {
        View.GONE
    } else {
        View.VISIBLE
    }
}
