package com.ixletor.vstb7.player.offline.model

/**
 * Remaining durations of a download's offline licence, in seconds.
 */
data class LicenseInfo(
    val remainingLicenseDurationInSec: Long,
    val remainingPlaybackDurationInSec: Long
)
