package com.ixletor.vstb7.heartbeat.internal.live.model

import com.ixletor.vstb7.player.event.StreamTimelineMetadata

/**
 * Time pairs hold the ISO string first and epoch millis second.
 */
data class InternalProgramInfo(
        var programId: String? = null,
        var programStartTime: Pair<String?, Long?>? = null,// Program start time in UTC ISO 8601 and epoch millis format
        var programEndTime : Pair<String?, Long?>? = null,// Program end time in UTC ISO 8601 and epoch millis format
        var isBlackout: Boolean = false,
        var custom: Map<String, Any?>? = null
) : StreamTimelineMetadata {

    /**
     * Keeps only the ISO strings of the time pairs and drops the epoch millis.
     */
    fun getProgramInfo() : ProgramInfo {
        return ProgramInfo(
                programId = programId,
                programStartTime = programStartTime?.first,
                programEndTime = programEndTime?.first,
                isBlackout = isBlackout,
                custom = custom
        )
    }

}
