package com.ixletor.vstb7.heartbeat.internal.live.model

import com.ixletor.vstb7.heartbeat.model.OverflowMode

/**
 * Regular events are handled only if streamEndTime is set with a non-blank ISO string.
 */
data class LiveStreamData(
    var streamStartTime: Pair<String?, Long?>? = null,// Stream start time in UTC ISO 8601 and epoch millis format
    var streamEndTime: Pair<String?, Long?>? =null,// Stream end time in UTC ISO 8601 and epoch millis format
    var eventType: String? = null,
    var overflowMode: OverflowMode? = null
)
