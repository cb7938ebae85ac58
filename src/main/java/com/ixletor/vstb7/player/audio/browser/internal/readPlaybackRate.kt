/*
 * Stores the browser's current playback speed in the float reference.
 */
package com.ixletor.vstb7.player.audio.browser.internal

import androidx.media3.session.MediaBrowser
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal fun readPlaybackRate(
    playbackRate: Ref.FloatRef,
    browser: MediaBrowser,
    countDownLatch: CountDownLatch
) {
    playbackRate.element = browser.playbackParameters.speed
    // Counts down after the store, so the waiting caller can return it.
    countDownLatch.countDown()
}
