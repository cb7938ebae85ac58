package com.ixletor.vstb7.heartbeat.internal.live

import com.ixletor.vstb7.heartbeat.internal.live.model.InternalProgramInfo
import com.ixletor.vstb7.heartbeat.internal.live.model.ProgramQueue

/** Tracks the current and next live program and reports when the playhead crosses a boundary. */
interface ProgramBoundaryChecker {
    var programQueue: ProgramQueue
    fun updatePlayheadPosition(positionMs: Long)
    fun updateProgramInfo(programInfo: InternalProgramInfo)
}
