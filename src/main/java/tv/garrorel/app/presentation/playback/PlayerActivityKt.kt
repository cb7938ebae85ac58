/*
 * Holds one constant, visible only within this file.
 */
package tv.garrorel.app.presentation.playback

private const val MAX_BUTTON_TAP_DURATION = 200
