/*
 * Copies the browser's volume into the float reference.
 */
package com.ixletor.vstb7.player.audio.browser.internal

import androidx.media3.session.MediaBrowser
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal fun readAudioVolume(
    audioVolume: Ref.FloatRef,
    browser: MediaBrowser,
    countDownLatch: CountDownLatch
) {
    audioVolume.element = browser.volume
    // Counts down only after the write, so a thread waiting on the latch sees the value.
    countDownLatch.countDown()
}
