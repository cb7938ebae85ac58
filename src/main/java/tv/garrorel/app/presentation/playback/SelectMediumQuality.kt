/*
 * Sets the selected quality to the localized label for medium quality.
 */
package tv.garrorel.app.presentation.playback

private suspend fun PlayerActivity.selectMediumQuality() {
    selectedQuality = viewModel.getLocalizedMessage("preference.stream_quality.medium")
}
