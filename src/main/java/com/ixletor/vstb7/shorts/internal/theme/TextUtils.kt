/*
 * Holds fixed English UI strings for mute labels and microdrama prompts; MUTE and UNMUTE are plain
 * vals, the rest compile-time constants.
 */
package com.ixletor.vstb7.shorts.internal.theme

class TextUtils {
    companion object {
        val MUTE = "Mute"
        val UNMUTE = "Unmute"
        const val MICRODRAMA_EXPLORE_BODY = "Explore more big stories, big emotions in Micro."
        const val MICRODRAMA_EXPLORE_BUTTON = "CHECK OTHER TITLES"
        const val MICRODRAMA_SUBSCRIPTION_BODY = "You need to subscribe to any microdrama access to unlock all episodes."
        const val MICRODRAMA_SUBSCRIPTION_BUTTON = "EXPLORE OPTIONS"
    }
}
