/*
 * Reads the maximum volume from the browser's device info into the int reference.
 */
package com.ixletor.vstb7.player.audio.browser.internal

import androidx.media3.session.MediaBrowser
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal fun readDeviceAudioMaxVolume(
    browser: MediaBrowser,
    maxAudioVolume: Ref.IntRef,
    countDownLatch: CountDownLatch
) {

    val deviceInfo = browser.deviceInfo
    maxAudioVolume.element = deviceInfo.maxVolume
    // Counts down after the store, so a waiting thread reads the set value.
    countDownLatch.countDown()
}
