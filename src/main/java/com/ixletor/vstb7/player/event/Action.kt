/*
 * Suggested actions sent with stream timeline events, each with its string form.
 */
package com.ixletor.vstb7.player.event

enum class Action(val actionString: String) {
    NONE(actionString = "none"),
    START_PLAYBACK(actionString = "startPlayback"),
    STOP_PLAYBACK(actionString = "stopPlayback"),
    DISPLAY(actionString = "display"),
    HIDE(actionString = "hide");
}
