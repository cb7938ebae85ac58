package com.ixletor.vstb7.speedtest.internal.model

import java.net.URL

/**
 * Consists of URL per request on which an attempt is made, RTT of calling this request successfully and the
 * calculated instantaneous network speed.
 */
internal data class TransferStats(
    val url: URL,
    val bytes: Long,
    val durationMs: Long,
    val speedMbps: Double
)
