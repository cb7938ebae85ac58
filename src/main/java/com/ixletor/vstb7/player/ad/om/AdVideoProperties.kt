package com.ixletor.vstb7.player.ad.om

/**
 * Represents the media properties for Open Measurement.
 * * Ad video duration (in milliseconds)
 * * Player volume
 *
 * @param adDurationMs total duration of the ad.
 * @param adAudioVolume initial audio volume of the ad.
 */
data class AdVideoProperties(
    val adDurationMs: Long,
    val adAudioVolume: Float
)
