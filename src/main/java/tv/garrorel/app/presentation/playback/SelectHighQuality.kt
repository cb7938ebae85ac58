/*
 * Sets the selected quality to the localized label for high quality.
 */
package tv.garrorel.app.presentation.playback

private suspend fun PlayerActivity.selectHighQuality() {
    selectedQuality = viewModel.getLocalizedMessage("preference.stream_quality.high")
}
