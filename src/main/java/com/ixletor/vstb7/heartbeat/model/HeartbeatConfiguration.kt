package com.ixletor.vstb7.heartbeat.model

/**
 * Data class representing Heartbeat configuration to be used by Heartbeat entities.
 *
 * @property streamConcurrencyEndPointURL URL endpoint for stream concurrency
 * @property heartbeatEndPointURL URL endpoint to send heartbeat to
 * @property heartbeatSyncIntervalMs Interval for sending regular heartbeat.
 * @property heartbeatMaxAllowedFailures Maximum number of failures allowed in consecutive heartbeat cycles
 * @property recordBookmark Flag deciding if bookmark needs to be recorded
 * @property showPostEventSlateTimeMs Milli seconds before the current time, for which live channels are valid for display after ending.
 * @property stopPlayerOnStreamTimelineEvent Flag deciding if player should be stopped when stream timeline reaches its end. `true` by default.
 * */
data class HeartbeatConfiguration(
    val streamConcurrencyEndPointURL: String? = null,
    val heartbeatEndPointURL: String,
    val heartbeatSyncIntervalMs: Long = 60000L,
    val heartbeatMaxAllowedFailures: Int = 2,
    val recordBookmark: Boolean = false,
    val showPostEventSlateTimeMs: Long = 900000L,
    val stopPlayerOnStreamTimelineEvent: Boolean = true,
    val multiStreamMode: Boolean = false,
    val trackViewersCount: Boolean? = false
)
