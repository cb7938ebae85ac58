/*
 * Keeps a server-sent-event connection to a sideband metadata endpoint and hands cue points to
 * streamSBMHandler when the player reaches their stream position. start() stores the callback and
 * connects. Each received event has its "data:" token removed, is parsed with Moshi and filtered
 * to track, speech, ad and sweeper types, then is delivered at once or parked in a map keyed by
 * its normalized timestamp. Calls to maybeProcessSidebandMetadata drain that map. Failed
 * connections are retried on the main looper with a randomized, doubling delay until the limit,
 * after which the callback gets an error; stop() drops pending cue points, cancels a pending
 * retry, ignores the open connection from then on and marks the connection closed.
 */
package com.ixletor.vstb7.player.triton.internal.sbm

import android.os.Handler
import android.os.Looper
import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.http.HttpServerSentEventClient
import com.ixletor.vstb7.http.defaultLogger
import com.ixletor.vstb7.player.triton.internal.sbm.SidebandMetadataEventHandler.SidebandMetadataConnectionStatus.CLOSED
import com.ixletor.vstb7.player.triton.internal.sbm.SidebandMetadataEventHandler.SidebandMetadataConnectionStatus.OPENED
import com.ixletor.vstb7.player.triton.internal.sbm.SidebandMetadataEventHandler.SidebandMetadataConnectionStatus.OPENING
import com.ixletor.vstb7.player.triton.internal.sbm.model.StreamSidebandMetadata
import com.ixletor.vstb7.player.triton.internal.sbm.model.StreamSidebandMetadataEvent
import com.ixletor.vstb7.player.triton.internal.sbm.util.normalizeTimestamp
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Called with a cue point to deliver, or with null just before each connection retry.
 */
typealias StreamSidebandMetadataEventHandler = (StreamSidebandMetadata?) -> Unit

/**
 * maxSidebandMetadataConnectionRetries caps how many failures are retried before the start
 * callback gets an error, and sidebandMetadataConnectionDelayMs is the base for the first retry
 * delay.
 */
internal class SidebandMetadataEventHandler(sidebandMetadataURL: String, private val maxSidebandMetadataConnectionRetries: Int,
                                            private val sidebandMetadataConnectionDelayMs: Long, val streamSBMHandler: StreamSidebandMetadataEventHandler) {

    companion object {
        const val SIDEBAND_METADATA_PROTOCOL_DATA_TOKEN = "data:"
        const val DEFAULT_RETRY_DELAY_RANGE_LOWER_BOUNDARY_SEC = 1
        const val DEFAULT_RETRY_DELAY_RANGE_UPPER_BOUNDARY_SEC = 5

        // Retry delays are only doubled while they are below this value
        const val MAX_FAILED_SIDEBAND_METADATA_CONNECTION_RETRY_DELAY_SEC = 60
    }

    internal enum class SidebandMetadataConnectionStatus {
        OPENING, OPENED, CLOSED
    }

    private val moshi = Moshi.Builder().build()

    // Cue point events waiting for the player to reach their stream position (seconds)
    private val cuePointEventsCollector: MutableMap<Long, StreamSidebandMetadata> = linkedMapOf()

    private var httpSSEClient = HttpServerSentEventClient(sseSourceUrl = sidebandMetadataURL)

    /**
     * Counts scheduled retries; compared with the retry limit and used to keep the first retry at
     * the initial delay.
     */
    private var failedConnectionRetry = 0

    /**
     * Computed once at construction, so the backoff sequence grows from this single random value.
     */
    private var currentConnectionRetryDelay: Long = computeInitialSidebandMetadataConnectionRetryDelay()

    /**
     * Only CLOSED lets establishSSEConnection enqueue a new request.
     */
    internal var sidebandMetadataConnectionStatus = SidebandMetadataConnectionStatus.CLOSED
        private set

    private var callback: Callback<Unit, Error>? = null

    /**
     * Counts stop() calls, so results of a connection opened before the last stop() are dropped.
     */
    @Volatile
    private var stopCount = 0

    /**
     * Retries are posted to the main looper, so the reconnect and the null notification run on the
     * main thread.
     */
    private val failedConnectionRetryHandler = Handler(Looper.getMainLooper())

    private fun computeInitialSidebandMetadataConnectionRetryDelay(): Long {
        val sidebandMetadataConnectionDelaySecondsNormalized = normalizeTimestamp(sidebandMetadataConnectionDelayMs)

        // A random initial delay is picked from the range spanning 1 to 5 times the normalized connection delay
        val range = (DEFAULT_RETRY_DELAY_RANGE_LOWER_BOUNDARY_SEC * sidebandMetadataConnectionDelaySecondsNormalized)..
                (DEFAULT_RETRY_DELAY_RANGE_UPPER_BOUNDARY_SEC * sidebandMetadataConnectionDelaySecondsNormalized)
        // Example: a normalized delay of 2 gives the range 2..10, so the first retry waits 2 to 10
        // seconds; the unit is seconds because scheduleFailedConnectionRetry converts with
        // TimeUnit.SECONDS.
        return range.random(Random)
    }

    private fun establishSSEConnection() {
        // Skips the request while a connection is opening or open, so repeated start() calls do
        // not stack connections.
        if (sidebandMetadataConnectionStatus != OPENING && sidebandMetadataConnectionStatus != OPENED) {
            sidebandMetadataConnectionStatus = OPENING
            val connectionStopCount = stopCount
            httpSSEClient.enqueue { result ->
                if (connectionStopCount != stopCount) return@enqueue
                when (result) {
                    is Result.Success -> {
                        sidebandMetadataConnectionStatus = OPENED
                        failedConnectionRetry = 0
                        // The SSE payload carries a "data:" field token that must be removed
                        // before the rest parses as JSON.
                        val sidebandMetadataEvent = this.parseEventMetadata(sanitizeEventMetadata(result.value))
                        if (sidebandMetadataEvent != null) {
                            val eventType = sidebandMetadataEvent.name.lowercase(Locale.ROOT)
                            // Names are lowercased with Locale.ROOT so matching does not depend on
                            // the device locale; any other event type is dropped.
                            if (eventType == StreamSidebandMetadataEvent.TRACK.eventName || eventType == StreamSidebandMetadataEvent.SPEECH.eventName ||
                                eventType == StreamSidebandMetadataEvent.AD.eventName || eventType == StreamSidebandMetadataEvent.SWEEPER.eventName
                            ) {
                                handleCuePoint(sidebandMetadataEvent, eventType)
                            }
                        }
                    }
                    is Result.Failure -> {
                        defaultLogger.debug { "FAILED to establish Sideband Metadata connection: ${result.value}\n" }
                        // CLOSED is set before scheduling so the retry passes the guard in
                        // establishSSEConnection.
                        sidebandMetadataConnectionStatus = CLOSED
                        // With a limit of 3, failures one to three schedule retries and the fourth
                        // completes the callback with an error.
                        if (failedConnectionRetry < maxSidebandMetadataConnectionRetries) {
                            failedConnectionRetry += 1
                            val nextSidebandMetadataConnectionRetryDelay = getNextSidebandMetadataConnectionRetryDelay()
                            defaultLogger.debug { "Schedule failed connection for failure $failedConnectionRetry for max retries $maxSidebandMetadataConnectionRetries with delay $nextSidebandMetadataConnectionRetryDelay seconds" }
                            scheduleFailedConnectionRetry(nextSidebandMetadataConnectionRetryDelay)
                        } else {
                            val error = Error.create(264961, result.value)
                            // The start callback is completed only here, on a final failure; a
                            // successful connection never completes it.
                            callback?.complete(Unit, error)
                        }
                    }
                }
            }
        }
    }

    private fun getNextSidebandMetadataConnectionRetryDelay(): Long {
        // The first retry reuses the initial delay and later ones double it. Example: an initial 3
        // gives 3, 6, 12, 24, 48 and then 96 seconds. It stays at 96 for every further retry
        // because 96 is no longer below 60.
        if (failedConnectionRetry != 1 && currentConnectionRetryDelay < MAX_FAILED_SIDEBAND_METADATA_CONNECTION_RETRY_DELAY_SEC) {
            currentConnectionRetryDelay *= 2 // Exponential backoff while the delay is below the maximum
        }
        return currentConnectionRetryDelay
    }

    private fun handleCuePoint(eventMetadata: StreamSidebandMetadata, cuePointType: String) {
        val cuePointTypeUpperCase = cuePointType.uppercase(Locale.getDefault())
        defaultLogger.debug { "$cuePointTypeUpperCase Cue Point metadata: $eventMetadata" }
        // This value becomes the map key, so it must be in the same units as the positions the
        // player passes to maybeProcessSidebandMetadata.
        val eventMetadataPrecisionMS = normalizeTimestamp(eventMetadata.timestampMs)
        defaultLogger.debug { "$cuePointTypeUpperCase Cue Point Stream Position (Sec): $eventMetadataPrecisionMS" }
        // A cue point at position 0 is delivered immediately instead of waiting for a position
        // report.
        if (eventMetadataPrecisionMS == 0L) {
            defaultLogger.debug { "FOUND $cuePointTypeUpperCase CUE POINT sideband metadata: $eventMetadata\n\n for player stream position: 0" }
            streamSBMHandler(eventMetadata)
        } else {
            // A later cue point with the same position replaces the earlier one, and the earlier
            // one is then never delivered.
            cuePointEventsCollector[eventMetadataPrecisionMS] = eventMetadata
        }
    }

    private fun parseEventMetadata(eventMetadataJSON: String): StreamSidebandMetadata? {
        val jsonAdapter = moshi.adapter(StreamSidebandMetadata::class.java)
        // fromJson can return null, which establishSSEConnection treats as no event.
        return try {
            jsonAdapter.fromJson(eventMetadataJSON)
        } catch (e: JsonDataException) {
            null
        } catch (e: IOException) {
            null
        }
    }

    private fun sanitizeEventMetadata(eventMetadata: String) = eventMetadata.replace(
        SidebandMetadataEventHandler.SIDEBAND_METADATA_PROTOCOL_DATA_TOKEN, "")

    private fun scheduleFailedConnectionRetry(retryDelay: Long) {
        failedConnectionRetryHandler.postDelayed({
            defaultLogger.trace { "Retrying failed Sideband Metadata end point connection" }
            streamSBMHandler(null)
            establishSSEConnection()
        }, TimeUnit.SECONDS.toMillis(retryDelay))
    }

    internal fun maybeProcessSidebandMetadata(playerCurrentStreamPosition: Long) {
        defaultLogger.debug { "Playback Session Stream Position (Sec):  $playerCurrentStreamPosition" }
        // Only an exact key match delivers; a cue point whose position is never reported stays in
        // the map until stop().
        val cuePointEvent = cuePointEventsCollector[playerCurrentStreamPosition]
        if (cuePointEvent != null) {
            // Removing the entry delivers each cue point once, even if the same position is
            // reported repeatedly.
            cuePointEventsCollector.remove(playerCurrentStreamPosition)
            defaultLogger.debug { "FOUND CUE POINT sideband metadata: $cuePointEvent\n\n for player stream position:  $playerCurrentStreamPosition" }
            streamSBMHandler(cuePointEvent)
        }
    }

    internal fun start(callback: Callback<Unit, Error>) {
        // A later start() replaces the stored callback even while a connection is already opening
        // or open.
        this.callback = callback
        establishSSEConnection()
    }

    internal fun stop() {
        // Pending cue points are discarded so none of them is delivered after a restart.
        cuePointEventsCollector.clear()
        // The open connection and a pending retry must not deliver or reconnect after stop()
        stopCount += 1
        failedConnectionRetryHandler.removeCallbacksAndMessages(null)

        // Mark the connection as closed so that it can be opened again with the next start() call
        sidebandMetadataConnectionStatus = CLOSED
    }
}
