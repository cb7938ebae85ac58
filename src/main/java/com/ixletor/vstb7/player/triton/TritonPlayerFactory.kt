package com.ixletor.vstb7.player.triton

import com.ixletor.vstb7.player.audio.browser.notification.PlayerNotificationProperties
import com.ixletor.vstb7.player.triton.internal.TritonAudioStreamPlayer
import com.ixletor.vstb7.player.triton.model.TritonAudioPlaybackSessionConfig
import com.ixletor.vstb7.player.triton.model.TritonAudioStreamConnectionConfig

/**
 * Creates the players of Triton audio streams.
 */
object TritonPlayerFactory {
    /**
     * A player of the audio stream [audioStreamConfig] names, with its sideband metadata events, in
     * the playback session [playbackSessionConfig] describes.
     */
    fun createTritonAudioPlayer(
        audioStreamConfig: TritonAudioStreamConnectionConfig,
        playbackSessionConfig: TritonAudioPlaybackSessionConfig,
        playerNotificationProperties: PlayerNotificationProperties,
    ): TritonPlayer = TritonAudioStreamPlayer(audioStreamConfig, playbackSessionConfig, playerNotificationProperties)
}
