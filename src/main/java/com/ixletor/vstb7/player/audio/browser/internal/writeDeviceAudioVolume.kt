package com.ixletor.vstb7.player.audio.browser.internal

import androidx.media3.session.MediaBrowser

/**
 * Passes zero as the flags argument to setDeviceVolume.
 */
internal fun writeDeviceAudioVolume(browser: MediaBrowser, volume: Int) = browser.setDeviceVolume(volume, 0)
