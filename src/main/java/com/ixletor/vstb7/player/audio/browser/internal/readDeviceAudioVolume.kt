/*
 * Stores the browser's device volume in the int reference.
 */
package com.ixletor.vstb7.player.audio.browser.internal

import androidx.media3.session.MediaBrowser
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal fun readDeviceAudioVolume(
    audioVolume: Ref.IntRef,
    browser: MediaBrowser,
    countDownLatch: CountDownLatch
) {
    audioVolume.element = browser.deviceVolume
    // Counts down after the store, so a waiting reader finds the value.
    countDownLatch.countDown()
}
