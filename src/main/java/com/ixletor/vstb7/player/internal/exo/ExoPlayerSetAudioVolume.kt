/*
 * Sets the player's own volume, not the device volume.
 */
package com.ixletor.vstb7.player.internal.exo

import androidx.media3.exoplayer.ExoPlayer

internal suspend fun exoPlayerSetAudioVolume(player: ExoPlayer, volume: Float) {
    player.volume = volume
}
