package com.ixletor.vstb7.player.triton

import com.ixletor.vstb7.player.ad.AdComposedPlayer
import com.ixletor.vstb7.player.audio.browser.notification.PlayerNotificationProperties
import com.ixletor.vstb7.player.triton.model.TritonAudioPlaybackSessionConfig
import com.ixletor.vstb7.player.triton.model.TritonAudioStreamConnectionConfig

/**
 * Player for playback of TRITON audio stream and accompanying ads with associated playback controls, configuration, events, and error notifications.
 */
interface TritonPlayer : AdComposedPlayer {

    /**
     * Configuration of the TRITON audio stream associated with the player.
     */
    val audioStreamConfig: TritonAudioStreamConnectionConfig?

    /**
     * Configuration of the TRITON playback session associated with the player.
     */
    val playbackSessionConfig: TritonAudioPlaybackSessionConfig?

    /**
     * Player notification properties to be accessed for updating the TRITON Player Notification.
     */
    val playerNotificationProperties: PlayerNotificationProperties?
}
