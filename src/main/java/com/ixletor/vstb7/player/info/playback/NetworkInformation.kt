package com.ixletor.vstb7.player.info.playback

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Figures of the last completed media load (`AuxiliaryListener.onNetworkInfoChanged`): where it
 * came from, the bandwidth it was observed at and the meter's running estimate (bits/s), and the
 * format's bitrates; -1 where unknown.
 */
@Parcelize
data class NetworkInformation(
    val remoteAddress: String = "",
    val estimatedBandwidth: Int = -1,
    val averageEstimatedBandwidth: Long = -1L,
    val contentItemName: String = "",
    val bpsVideoArray: Int = -1,
    val mediaStartTimeMs: Long = -1L,
    val elapsedRealtimeMs: Long = -1L,
    val bpsDelivered: Long = -1L,
    val bpsDeliveredVideo: Int = -1,
    val bpsMeasuredVideo: Int = -1,
) : Parcelable
