package com.ixletor.vstb7.streamconcurrency

import android.os.HandlerThread
import android.os.Process
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.platform.PlatformClient
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.streamconcurrency.internal.logger
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Internal function for configuring stream concurrency tasks;
 * use [StreamConcurrencyFactory.createStreamConcurrencyManager] function for configuring stream concurrency tasks
 * in your app.
 *
 * @hide
 *
 * --- Internal use only ---
 */
@JvmName(name = "configureStreamConcurrencyTasks")
@Deprecated(message = "Use StreamConcurrencyFactory.createStreamConcurrencyManager instead.",
    level = DeprecationLevel.WARNING)
fun ComposablePlayer.configureStreamConcurrencyTasks(
    streamConcurrencyService: StreamConcurrencyService,
    platformClient: PlatformClient,
    streamConcurrencySyncIntervalMs: Long = 5000L
) {
    // The reset runs only the first time a given player hashCode is seen. It must come before the
    // scope check, because the reset sets coroutineScope to null.
    if (!streamConcurrencyResetCompleted.contains(this.hashCode())) {
        resetStreamConcurrency()
    }

    if (coroutineScope == null) {
        // SupervisorJob keeps one failed child coroutine from cancelling the others in this scope.
        coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    /* All tasks are configured here, so the heartbeat-only case does not apply. */
    isOnlyStreamConcurrencyHeartbeatNeeded = false

    /* Configures the preload, heartbeat and state change tasks. */

    configurePreLoadTask(streamConcurrencyService, platformClient)

    // This must run before a STARTED transition, because it stores the service, client and
    // interval that startStreamConcurrencyHeartbeatSync reads.
    configureHeartBeatTask(streamConcurrencyService, platformClient, streamConcurrencySyncIntervalMs)

    configureStateChangeTask(streamConcurrencyService, platformClient)
}

/**
 * Internal function for configuring stream concurrency preload task;
 * use [StreamConcurrencyFactory.createStreamConcurrencyManager] function for configuring stream concurrency tasks
 * in your app.
 *
 * @hide
 *
 * --- Internal use only ---
 */
@JvmName(name = "configurePreLoadTask")
@Deprecated(message = "Use StreamConcurrencyFactory.createStreamConcurrencyManager instead.",
    level = DeprecationLevel.WARNING)
fun ComposablePlayer.configurePreLoadTask(
    streamConcurrencyService: StreamConcurrencyService,
    platformClient: PlatformClient
) {
    if (!streamConcurrencyResetCompleted.contains(this.hashCode())) {
        resetStreamConcurrency()
    }

    if (coroutineScope == null) {
        coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    this.addPreLoadStep { _: Player ->
        logger.trace { "preload stream put" }
        putStreamAndHandleResult(streamConcurrencyService, platformClient, this@configurePreLoadTask)
    }
}

/**
 * Internal function for configuring stream concurrency heartbeat task;
 * use [StreamConcurrencyFactory.createStreamConcurrencyManager] function for configuring stream concurrency tasks
 * in your app.
 *
 * @hide
 *
 * --- Internal use only ---
 */
@JvmName(name = "configureHeartBeatTask")
@Deprecated(message = "Use StreamConcurrencyFactory.createStreamConcurrencyManager instead.",
    level = DeprecationLevel.WARNING)
fun ComposablePlayer.configureHeartBeatTask(
    streamConcurrencyService: StreamConcurrencyService,
    platformClient: PlatformClient,
    streamConcurrencySyncIntervalMs: Long = 5000L
) {
    if (!streamConcurrencyResetCompleted.contains(this.hashCode())) {
        resetStreamConcurrency()
    }

    if (coroutineScope == null) {
        coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    preferredStreamConcurrencyService = streamConcurrencyService
    preferredPlatformClient = platformClient
    preferredStreamConcurrencySyncIntervalMs = streamConcurrencySyncIntervalMs

    // The heartbeat starts immediately only when this task is configured on its own and no state
    // change has run yet.
    if (isOnlyStreamConcurrencyHeartbeatNeeded && !isStreamConcurrencyHeartbeatSyncStarted) {
        startStreamConcurrencyHeartbeatSync()
    }

    // This step handles STOPPING separately, so the heartbeat stops even when only the heartbeat
    // task was configured.
    this.addStateChangeStep { player: Player ->
        when (player.playbackState) {
            PlaybackState.STOPPING -> if (isStreamConcurrencyHeartbeatSyncStarted) {
                stopStreamConcurrencyHeartbeatSync()
            }
            else -> {
                // No action on other playback states.
            }
        }
    }
}

/**
 * Internal function for configuring stream concurrency state change task;
 * use [StreamConcurrencyFactory.createStreamConcurrencyManager] function for configuring stream concurrency tasks
 * in your app.
 *
 * @hide
 *
 * --- Internal use only ---
 */
@JvmName(name = "configureStateChangeTask")
@Deprecated(message = "Use StreamConcurrencyFactory.createStreamConcurrencyManager instead.",
    level = DeprecationLevel.WARNING)
fun ComposablePlayer.configureStateChangeTask(
    streamConcurrencyService: StreamConcurrencyService,
    platformClient: PlatformClient
) {
    if (!streamConcurrencyResetCompleted.contains(this.hashCode())) {
        resetStreamConcurrency()
    }

    if (coroutineScope == null) {
        coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    // playbackStateChangeObserver is assigned on every callback. Its observer sets
    // isPlaybackStateChanged, so a repeated state, such as PAUSED followed by PAUSED, is skipped
    // here.
    this.addStateChangeStep { player: Player ->
        playbackStateChangeObserver = player.playbackState

        /* This task should only be executed if playbackStateChangeObserver's value changes. */
        if (!isPlaybackStateChanged) {
            return@addStateChangeStep
        }

        // After the first real transition, the heartbeat is started only by the STARTED branch.
        isOnlyStreamConcurrencyHeartbeatNeeded = false

        when (player.playbackState) {
            /* StreamDelete on IDLE unless playback is paused; the heartbeat is stopped if it was started. */
            PlaybackState.IDLE -> if (!isPlaybackPaused) {
                if (isStreamConcurrencyHeartbeatSyncStarted) {
                    stopStreamConcurrencyHeartbeatSync()
                }
                logger.trace { "stream deleted when playback state changed to ${this@configureStateChangeTask.playbackState}" }
                streamConcurrencyService.deleteStream(platformClient)
            }
            /* StreamPut on STARTED when resuming from the paused state. */
            PlaybackState.STARTED -> {
                /* Start Stream Concurrency Sync as PlaybackState.STARTED indicates playback has started. */
                if (!isOnlyStreamConcurrencyHeartbeatNeeded && !isStreamConcurrencyHeartbeatSyncStarted) {
                    startStreamConcurrencyHeartbeatSync()
                }

                /* Resume Session from the Paused state */
                if (isPlaybackPaused) {
                    logger.trace { "stream put when playback state changed to ${this@configureStateChangeTask.playbackState}" }
                    // putStreamAndHandleResult suspends, so the paused flag is cleared only after
                    // the put returns.
                    putStreamAndHandleResult(streamConcurrencyService, platformClient, this@configureStateChangeTask)
                    isPlaybackPaused = false
                }
            }
            /* StreamDelete on PAUSED; the heartbeat is stopped if it was started and playback is marked as paused. */
            PlaybackState.PAUSED -> {
                if (isStreamConcurrencyHeartbeatSyncStarted) {
                    stopStreamConcurrencyHeartbeatSync()
                }
                logger.trace { "stream deleted when playback state changed to ${this@configureStateChangeTask.playbackState}" }
                streamConcurrencyService.deleteStream(platformClient)

                // This flag makes the next STARTED send a put and the next IDLE skip the delete.
                isPlaybackPaused = true
            }
            else -> {
                // No action on other playback states.
            }
        }
    }
}

private fun ComposablePlayer.startStreamConcurrencyHeartbeatSync() {
    // The thread must be started before its looper is passed to the handler.
    streamConcurrencyHeartbeatSyncHandlerThread = HandlerThread("ComposablePlayer", Process.THREAD_PRIORITY_BACKGROUND)
    streamConcurrencyHeartbeatSyncHandlerThread!!.start()
    // The flag is set even when the handler below ends up null, which blocks a restart until
    // stopStreamConcurrencyHeartbeatSync runs.
    isStreamConcurrencyHeartbeatSyncStarted = true

    streamConcurrencyHeartbeatSyncHandler =
    if (preferredStreamConcurrencyService != null && preferredPlatformClient != null) {
        StreamConcurrencyHeartbeatSyncHandler(streamConcurrencyHeartbeatSyncHandlerThread!!.looper,
            preferredStreamConcurrencyService!!, preferredPlatformClient!!, preferredStreamConcurrencySyncIntervalMs, this)
    } else {
        null
    }

    logger.trace { "Starting Stream Concurrency Heartbeat" }
    streamConcurrencyHeartbeatSyncHandler?.scheduleStreamConcurrencyHeartbeatSync()
}

/**
 * This acts only on file-level state, so it stops the heartbeat no matter which player started it.
 */
private fun stopStreamConcurrencyHeartbeatSync() {
    logger.trace { "Stopping Stream Concurrency Heartbeat" }

    streamConcurrencyHeartbeatSyncHandlerThread?.let {
        if (it.isAlive) {
            // quit discards pending messages, so scheduled heartbeats stop without being sent.
            it.quit()
        }
    }
    streamConcurrencyHeartbeatSyncHandler?.heartbeatPutJob?.cancel()

    streamConcurrencyHeartbeatSyncHandlerThread = null
    streamConcurrencyHeartbeatSyncHandler = null
    isStreamConcurrencyHeartbeatSyncStarted = false
}

private fun ComposablePlayer.resetStreamConcurrency() {
    isPlaybackPaused = false
    preferredStreamConcurrencySyncIntervalMs = 5000L
    preferredStreamConcurrencyService = null
    preferredPlatformClient = null
    coroutineScope = null
    isPlaybackStateChanged = false
    playbackStateChangeObserver = PlaybackState.IDLE
    isOnlyStreamConcurrencyHeartbeatNeeded = true
    isStreamConcurrencyHeartbeatSyncStarted = false
    streamConcurrencyHeartbeatSyncHandlerThread?.quit()
    streamConcurrencyHeartbeatSyncHandler = null
    streamConcurrencyHeartbeatSyncHandlerThread = null
    streamConcurrencyResetCompleted.add(this.hashCode())
    logger.trace { "Stream Concurrency reset completed for player ${this.hashCode()}" }
}

/**
 * These properties are top-level, so one set of values is shared by every ComposablePlayer in the
 * process.
 */
private var isPlaybackPaused = false
private var preferredStreamConcurrencySyncIntervalMs = 5000L
private var preferredStreamConcurrencyService: StreamConcurrencyService? = null
private var preferredPlatformClient: PlatformClient? = null
var coroutineScope: CoroutineScope? = null
private var isPlaybackStateChanged = false
/**
 * Each assignment recomputes the flag. For example, IDLE to STARTED sets it to true, and STARTED
 * to STARTED sets it back to false.
 */
private var playbackStateChangeObserver: PlaybackState by Delegates.observable(PlaybackState.IDLE) { _, oldValue, newValue ->
    isPlaybackStateChanged = oldValue != newValue
}
private var isOnlyStreamConcurrencyHeartbeatNeeded = true
@Volatile private var isStreamConcurrencyHeartbeatSyncStarted = false

private var streamConcurrencyHeartbeatSyncHandler: StreamConcurrencyHeartbeatSyncHandler? = null

/**
 * A [HandlerThread] used as the thread for the [streamConcurrencyHeartbeatSyncHandler].
 */
private var streamConcurrencyHeartbeatSyncHandlerThread: HandlerThread? = null

/**
 * Holds the hashCodes of players already reset. Entries are only added.
 */
private val streamConcurrencyResetCompleted = mutableListOf<Int>()

internal suspend fun putStreamAndHandleResult(streamConcurrencyService: StreamConcurrencyService, platformClient: PlatformClient, player: ComposablePlayer) {
    val streamConcurrencyResult = streamConcurrencyService.putStream(platformClient)
    when (streamConcurrencyResult) {
        is Result.Failure -> {
            logger.error { "putStream failed with ${streamConcurrencyResult.value}" }
            // Errors of this category abort playback.
            if (streamConcurrencyResult.value.doesBelongToCategory(131072)) {
                player.abort(streamConcurrencyResult.value)
            }
        }
        is Result.Success -> {
            logger.trace { "putStream succeeded" }
        }
    }
}
