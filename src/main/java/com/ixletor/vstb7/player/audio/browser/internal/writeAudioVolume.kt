/*
 * Sets the volume of the browser's player to the given value.
 */
package com.ixletor.vstb7.player.audio.browser.internal

import androidx.media3.session.MediaBrowser

internal fun writeAudioVolume(browser: MediaBrowser, volume: Float) {
    browser.volume = volume
}
