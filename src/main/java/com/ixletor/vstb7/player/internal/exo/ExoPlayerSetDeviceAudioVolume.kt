/*
 * Sets the device volume, passing no volume flags.
 */
package com.ixletor.vstb7.player.internal.exo

import androidx.media3.exoplayer.ExoPlayer

internal suspend fun exoPlayerSetDeviceAudioVolume(player: ExoPlayer, volume: Int) {
    player.setDeviceVolume(volume, 0)
}
