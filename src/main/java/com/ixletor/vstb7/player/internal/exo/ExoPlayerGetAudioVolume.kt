/*
 * Writes the player's volume into the float holder, then counts down the latch so the awaiting
 * thread sees it.
 */
package com.ixletor.vstb7.player.internal.exo

import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal suspend fun exoPlayerGetAudioVolume(
    audioVolume: Ref.FloatRef,
    player: ExoPlayer,
    countDownLatch: CountDownLatch,
) {
    audioVolume.element = player.volume
    countDownLatch.countDown()
}
