/*
 * Tracks which program the playhead is in and reports program boundaries. updateProgramInfo fills
 * an empty current slot, or queues a program with a different start time as next.
 * updatePlayheadPosition promotes the queued program once the position reaches the current end
 * time. Each boundary calls the callback with the new ProgramInfo, or null when nothing is queued.
 */
package com.ixletor.vstb7.heartbeat.internal.live

import com.ixletor.vstb7.heartbeat.internal.live.model.InternalProgramInfo
import com.ixletor.vstb7.heartbeat.internal.live.model.ProgramInfo
import com.ixletor.vstb7.heartbeat.internal.live.model.ProgramQueue

class ProgramBoundaryCheckerImpl(
    internalProgramInfo: InternalProgramInfo,
    val boundaryChangeCallback: (ProgramInfo?) -> Unit
) : ProgramBoundaryChecker {
    override var programQueue = ProgramQueue(null, null)

    init {
        // The initial program is set without calling the callback.
        programQueue.currentProgram = internalProgramInfo
    }

    override fun updatePlayheadPosition(positionMs: Long) {
        programQueue.currentProgram?.let { program ->
            if (positionMs >= program.programEndTime?.second!!) {
                // The current slot is cleared first so that, with nothing queued, the callback
                // gets null. For example, with an end time of 60000, a position of 60000 already
                // counts as past the end.
                programQueue.currentProgram = null
                programQueue.nextProgram?.let { nextProgram ->
                    programQueue.currentProgram = nextProgram
                    programQueue.nextProgram = null
                    boundaryChangeCallback(programQueue.currentProgram?.getProgramInfo())
                } ?: boundaryChangeCallback(null)
            }
        }
    }

    override fun updateProgramInfo(programInfo: InternalProgramInfo) {
        if (programQueue.currentProgram != null) {
            // only update the next program
            if (programQueue.currentProgram?.programStartTime?.second != programInfo.programStartTime?.second) {
                // A program with the current start time is a repeat and is ignored. A newer
                // program overwrites one already queued.
                programQueue.nextProgram = programInfo
            }
        } else {
            // current program is initial
            programQueue.currentProgram = programInfo
            // This runs when an earlier boundary found nothing queued, so the new program becomes
            // current at once.
            boundaryChangeCallback(programQueue.currentProgram?.getProgramInfo())
        }
    }
}
