/*
 * Sets the selected quality to the localized label for auto quality.
 */
package tv.garrorel.app.presentation.playback

private suspend fun PlayerActivity.selectAutoQuality() {
    selectedQuality = viewModel.getLocalizedMessage("preference.stream_quality.auto")
}
