package com.ixletor.vstb7.speedtest.model

/**
 * @param averageSpeedMbps in Mbps, averaged bottleneck speed across requests that results in downstream setting
 * @param averageDnsResolutionTimeMs in milliseconds averaged across DNS resolution times of different requests.
 * @param totalTestDurationMs is the total test duration in milliseconds.
 */
data class SpeedTestResult(
    val averageSpeedMbps: Double,
    val averageDnsResolutionTimeMs: Long,
    val totalTestDurationMs: Long
)
