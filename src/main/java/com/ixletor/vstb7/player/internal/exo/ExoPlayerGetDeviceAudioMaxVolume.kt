/*
 * Writes the device's maximum volume into the int holder, then counts down the latch so the
 * awaiting thread sees it.
 */
package com.ixletor.vstb7.player.internal.exo

import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal suspend fun exoPlayerGetDeviceAudioMaxVolume(
    player: ExoPlayer,
    maxAudioVolume: Ref.IntRef,
    countDownLatch: CountDownLatch,
) {
    maxAudioVolume.element = player.deviceInfo.maxVolume
    countDownLatch.countDown()
}
