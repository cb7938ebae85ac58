package com.ixletor.vstb7.heartbeat.internal.live.model

import com.ixletor.vstb7.player.event.StreamTimelineMetadata

/**
 * Times are ISO strings only. Epoch millis live in InternalProgramInfo.
 */
data class ProgramInfo(
    var programId: String? = null,
    var programStartTime: String? = null,// Program start time in UTC ISO 8601 format
    var programEndTime: String? = null,// Program end time in UTC ISO 8601 format
    var isBlackout: Boolean = false,
    var custom: Map<String, Any?>? = null
) : StreamTimelineMetadata
