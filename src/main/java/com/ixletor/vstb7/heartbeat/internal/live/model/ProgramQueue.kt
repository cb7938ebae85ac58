/*
 * Pairs the current program with the next one; either may be null.
 */
package com.ixletor.vstb7.heartbeat.internal.live.model

data class ProgramQueue(
        var currentProgram: InternalProgramInfo?,
        var nextProgram: InternalProgramInfo?
)
