/*
 * Registers the activity's listeners first, then its observers.
 */
package tv.garrorel.app.presentation.playback

private suspend fun PlayerActivity.initPlayerListeners() {
    setListeners()
    setObservers()
}
