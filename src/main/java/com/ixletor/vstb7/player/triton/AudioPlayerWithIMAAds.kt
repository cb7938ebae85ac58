package com.ixletor.vstb7.player.triton

import com.ixletor.vstb7.player.MediaPlaylistItem
import com.ixletor.vstb7.player.ad.AdComposedPlayer
import com.ixletor.vstb7.player.audio.browser.notification.PlayerNotificationProperties
import com.ixletor.vstb7.player.ima.model.csai.CSAIAdsRequest
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.triton.internal.AudioPlayerWithIMACSAIPrerollAds

/**
 * The audio player under a Triton stream: an [AudioPlayerWithIMACSAIPrerollAds] whose IMA pre-roll
 * plays before the audio content, with its notification built from [playerNotificationProperties].
 */
internal fun AudioPlayerWithIMAAds(
    playbackProperties: PlaybackProperties,
    mediaPlaylistItem: MediaPlaylistItem,
    adRequest: CSAIAdsRequest?,
    repeatPlaybackOnStreamEnd: Boolean,
    playerNotificationProperties: PlayerNotificationProperties,
): AdComposedPlayer = AudioPlayerWithIMACSAIPrerollAds(
    playbackProperties, mediaPlaylistItem, adRequest, repeatPlaybackOnStreamEnd,
    playerNotificationProperties = playerNotificationProperties,
)
