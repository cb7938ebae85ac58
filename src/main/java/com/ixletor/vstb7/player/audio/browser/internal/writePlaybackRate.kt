package com.ixletor.vstb7.player.audio.browser.internal

import androidx.media3.common.PlaybackParameters
import androidx.media3.session.MediaBrowser

/**
 * Replaces all playback parameters, so the given object sets pitch as well as speed.
 */
internal fun writePlaybackRate(browser: MediaBrowser, playbackParameters: PlaybackParameters) {
    browser.playbackParameters = playbackParameters
}
