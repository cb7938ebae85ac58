/*
 * Sets the selected quality to the localized label for low quality.
 */
package tv.garrorel.app.presentation.playback

private suspend fun PlayerActivity.selectLowQuality() {
    selectedQuality = viewModel.getLocalizedMessage("preference.stream_quality.low")
}
