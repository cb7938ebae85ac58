/*
 * Reports when a 360-degree stream becomes available or unavailable as the player's epoch time
 * enters or leaves its start/end window. Each valid call assigns the window test to an observable
 * flag. The flag's delegate then records in isStreamStateChanged whether that assignment changed
 * the value. The finalizer is called only on such a change, with the new availability.
 */
package com.ixletor.vstb7.heartbeat.internal.live.threesixtydegree

import com.ixletor.vstb7.heartbeat.internal.live.model.Live360DegreeStreamData
import com.ixletor.vstb7.logging.Logger
import kotlin.properties.Delegates

class Live360DegreeStreamHandler {
    internal var isStreamStateChanged = false

    /**
     * Starts at false, so a first call inside the window reports true, while a first call outside
     * reports nothing.
     */
    private var streamStateObserver: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        isStreamStateChanged = (oldValue != newValue)
    }

    fun handleStream(playerCurrentEpochTimeMs: Long, streamData: Live360DegreeStreamData, logger: Logger, streamFinalizer: (Boolean) -> Unit) {

        if (assertValid360DegreeStreamData(streamData, logger)) {
            val startTime = streamData.streamStartTime!!.second!!
            val endTime = streamData.streamEndTime!!.second!!
            // The window is half-open: with start 1000 and end 2000, availability is true at 1000
            // and false at 2000.
            streamStateObserver = startTime <= playerCurrentEpochTimeMs && playerCurrentEpochTimeMs < endTime
            if (isStreamStateChanged) {
                logger.trace {
                    "360 Stream availability has changed to: " + streamStateObserver
                }
                streamFinalizer(streamStateObserver)
            }
        }

    }

    companion object {
        @JvmStatic
        fun assertValid360DegreeStreamData(streamData: Live360DegreeStreamData, logger: Logger): Boolean {
            // Both checks always run, so a stream missing both bounds logs two failures.
            var validAssertion = true
            if (streamData.streamStartTime?.first.isNullOrBlank() || streamData.streamStartTime?.second == null) {
                logger.trace { "Live360DegreeStreamHandler: assertion failed - invalid stream start time" }
                validAssertion = false
            }

            if (streamData.streamEndTime?.first.isNullOrBlank() || streamData.streamEndTime?.second == null) {
                logger.trace { "Live360DegreeStreamHandler: assertion failed - invalid stream end time" }
                validAssertion = false
            }
            return validAssertion;
        }
    }
}
