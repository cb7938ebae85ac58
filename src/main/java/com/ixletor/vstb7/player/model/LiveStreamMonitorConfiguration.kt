package com.ixletor.vstb7.player.model

/**
 * class to store all the LiveStream configuration
 * @property[monitoringTimeIntervalMs] The time interval (in millisecond) for VSTBPlayers to monitor and inspect if the playback position is within [liveEdgePositionThreshold]
 * within the [currentWindowBufferedPositionThreshold].
 * The default value is 10000ms
 *
 * @property[liveEdgePositionThreshold] An absolute value that is used to determined if the playback _*currentPosition*_ can be considered to be "lived synced".
 * The current position is considered "live synced" when the value obtained from subtracting _currentPosition_ from _timeline.window.windowEndTime_ is less than [liveEdgePositionThreshold].
 * The default value is 20
 *
 * @property[currentWindowBufferedPositionThreshold] An absolute value that is used to determined if the _currentPosition_ is considered to have been caught up to the latest available buffered position, enclosed within the current window.
 * The value is obtained by subtracting the latest buffered position from the _currentPosition._
 * When the resulting value is less than this threshold, then it is considered that the playback position is within latest available buffered position from the stream.
 * The default value is 40
 */
data class LiveStreamMonitorConfiguration(
    var monitoringTimeIntervalMs: Int = 10000,
    var liveEdgePositionThreshold: Int = 20,
    var currentWindowBufferedPositionThreshold: Int = 40,
)
