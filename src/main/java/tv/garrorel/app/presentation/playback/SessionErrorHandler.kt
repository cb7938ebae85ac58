/*
 * Clears the session for one code; others show api.error plus the code.
 */
package tv.garrorel.app.presentation.playback

internal suspend fun PlayerActivity.handleSessionError(errorCode: String) {
    if (errorCode == "eV2124") {
        cleanSession()
    } else {
        showErrorRespFragment("api.error.$errorCode")
    }
}
