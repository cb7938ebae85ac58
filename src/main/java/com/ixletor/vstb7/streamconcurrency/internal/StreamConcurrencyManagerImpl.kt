/*
 * Reserves and releases a playback stream slot with a stream concurrency service while a
 * ComposablePlayer plays. The init block registers player steps: an optional pre-load put, a step
 * that starts or stops a periodic heartbeat put, and a step that deletes the stream on pause or
 * idle and puts it again on resume. A listener deletes the stream when it ends. Heartbeat puts run
 * on a HandlerThread whose messages launch coroutines on an IO scope. Each put result goes through
 * one failure counter shared under this object's lock, and too many failures or a server error
 * abort playback.
 */
package com.ixletor.vstb7.streamconcurrency.internal

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.PlatformClient
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.streamconcurrency.StreamConcurrencyFactory
import com.ixletor.vstb7.streamconcurrency.StreamConcurrencyManager
import com.ixletor.vstb7.streamconcurrency.StreamConcurrencyService
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

internal class StreamConcurrencyManagerImpl(override val player: ComposablePlayer,
                                        override val platformAuthorizer: PlatformAuthorizer,
                                        override val streamConcurrencyConfiguration: StreamConcurrencyManager.StreamConcurrencyConfiguration,
                                        override val heartbeatToken: String? = null,
) : StreamConcurrencyManager {

    // Set once the stream was deleted on pause, so that it is put again when playback starts
    private var isPlaybackPaused = false

    /**
     * Written only by the playbackStateChangeObserver delegate: true when the latest assigned
     * state differs from the one before it.
     */
    internal var isPlaybackStateChanged = false

    /**
     * Written only inside the synchronized start and stop methods, but read without the lock by
     * the state steps and the end listener, so it is volatile.
     */
    @Volatile
    private var isStreamConcurrencyHeartbeatSyncStarted = false

    internal val streamConcurrencyService: StreamConcurrencyService =
        StreamConcurrencyFactory.createStreamConcurrencyService(
            streamConcurrencyConfiguration.streamConcurrencyEndPointURL,
            platformAuthorizer
    )

    /**
     * Consecutive failed puts from any source (pre-load, resume or heartbeat), guarded by
     * synchronized(this) because puts can finish on several IO threads.
     */
    private var numberOfStreamPutFailures = 0

    private var streamConcurrencyHeartbeatSyncHandler: StreamConcurrencyHeartbeatSyncHandler? = null

    private var streamConcurrencyHeartbeatSyncHandlerThread: HandlerThread? = null

    /**
     * SupervisorJob keeps one failed put or delete coroutine from cancelling the others launched
     * here.
     */
    private var coroutineScope: CoroutineScope? = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /*
     * 1. configurePreLoadTask
     *    If reserveStreamOnPlayerLoad is enabled, perform stream put operation on preLoad task
     * 2. configureHeartBeatTask
     *    If the playback state is started, then starts the stream concurrency heartbeat sync
     * 3. configureStateChangeTask
     *    Based on playback state and 'isPlaybackPaused' property, stream concurrency is configured
     */
    private fun configureStreamConcurrency() {
        configurePreLoadTask()
        configureHeartBeatTask()
        configureStateChangeTask()
    }

    /**
     * Pre-load put makes a failed reservation able to abort the player before playback begins.
     */
    private fun configurePreLoadTask() {
        if (streamConcurrencyConfiguration.reserveStreamOnPlayerLoad) {
            player.addPreLoadStep {
                logger.trace { "preload stream put" }
                putStreamAndHandleResult(streamConcurrencyService,
                        platformClient = streamConcurrencyConfiguration.platformClient,
                        player = player, heartbeatToken = heartbeatToken
                )
            }
        }
    }
    private fun configureHeartBeatTask() {
        // Unlike the state-change step, this runs on every state callback, not only on a change,
        // so a repeated STARTED is filtered by the started flag instead.
        player.addStateChangeStep {
            when (it.playbackState) {
                PlaybackState.STARTED -> {
                    if (!isStreamConcurrencyHeartbeatSyncStarted) {
                        startStreamConcurrencyHeartbeatSync()
                    }
                }

                PlaybackState.STOPPING -> {
                    if (isStreamConcurrencyHeartbeatSyncStarted) {
                        stopStreamConcurrencyHeartbeatSync()
                    }
                }

                else -> { }
            }
        }
    }

    /**
     * Handling the various playback state change and the logic to put or delete the stream to handle stream concurrency
     * checks
     */
    private fun configureStateChangeTask() {
        // Assigning the observed state first refreshes isPlaybackStateChanged, so the branches
        // below run only on a real change; the initial value is IDLE, so a first IDLE callback
        // deletes nothing.
        player.addStateChangeStep { changedPlayer ->
            playbackStateChangeObserver = changedPlayer.playbackState
            if (isPlaybackStateChanged) {
                when (changedPlayer.playbackState) {
                    PlaybackState.PAUSED -> {
                        if (isStreamConcurrencyHeartbeatSyncStarted) {
                            stopStreamConcurrencyHeartbeatSync()
                        }
                        logger.trace { "stream deleted when playback state changed to ${changedPlayer.playbackState}" }
                        streamConcurrencyService.deleteStream(streamConcurrencyConfiguration.platformClient)

                        // Marks that the stream was released, so the next STARTED puts it again
                        // and a following IDLE does not delete it twice.
                        isPlaybackPaused = true
                    }

                    PlaybackState.IDLE -> {
                        // After a pause the stream is already deleted; isPlaybackPaused stays true
                        // here, so a later STARTED still puts it again.
                        if (!isPlaybackPaused) {
                            if (isStreamConcurrencyHeartbeatSyncStarted) {
                                stopStreamConcurrencyHeartbeatSync()
                            }
                            logger.trace { "stream deleted when playback state changed to ${changedPlayer.playbackState}" }
                            streamConcurrencyService.deleteStream(streamConcurrencyConfiguration.platformClient)
                        }
                    }

                    PlaybackState.STARTED -> {
                        if (!isStreamConcurrencyHeartbeatSyncStarted) {
                            startStreamConcurrencyHeartbeatSync()
                        }
                        // A first start without a pause does no put here; the reservation then
                        // comes from the pre-load step, if enabled, and from the heartbeat.
                        if (isPlaybackPaused) {
                            logger.trace { "stream put when playback state changed to ${changedPlayer.playbackState}" }
                            putStreamAndHandleResult(
                                streamConcurrencyService,
                                platformClient = streamConcurrencyConfiguration.platformClient,
                                player = player, heartbeatToken = heartbeatToken
                            )
                            isPlaybackPaused = false
                        }
                    }

                    else -> {}
                }

            }
        }
    }

    @Synchronized
    private fun startStreamConcurrencyHeartbeatSync() {
        // Both state-change steps react to STARTED, and steps of overlapping state changes run at
        // once: this check, under the lock, stops a second heartbeat thread from being created.
        if (isStreamConcurrencyHeartbeatSyncStarted) return
        streamConcurrencyHeartbeatSyncHandlerThread = HandlerThread("ComposablePlayer",
                Process.THREAD_PRIORITY_BACKGROUND)
        // The thread must be started before its looper is read for the handler.
        streamConcurrencyHeartbeatSyncHandlerThread?.start()
        isStreamConcurrencyHeartbeatSyncStarted = true
        streamConcurrencyHeartbeatSyncHandler = StreamConcurrencyHeartbeatSyncHandler(
            streamConcurrencyHeartbeatSyncHandlerThread!!.looper,
            streamConcurrencyService,
            streamConcurrencyConfiguration.platformClient,
            streamConcurrencyConfiguration.streamConcurrencySyncIntervalMs
        )
        logger.trace { "Starting Stream Concurrency Heartbeat" }
        // The first heartbeat put happens one interval after start, not at once; with an interval
        // of 30000 ms puts fall at 30 s, 60 s and so on.
        streamConcurrencyHeartbeatSyncHandler?.scheduleStreamConcurrencyHeartbeatSync()
    }

    @Synchronized
    private fun stopStreamConcurrencyHeartbeatSync() {
        logger.trace { "Stopping Stream Concurrency Heartbeat" }
        // Quitting the looper drops the pending delayed message, which ends the rescheduling loop.
        streamConcurrencyHeartbeatSyncHandlerThread?.takeIf { it.isAlive }?.quit()
        // Cancels heartbeat puts still in flight; their ensureActive check then keeps them from
        // counting a failure or aborting the player.
        streamConcurrencyHeartbeatSyncHandler?.heartbeatPutJob?.cancel()
        streamConcurrencyHeartbeatSyncHandlerThread = null
        streamConcurrencyHeartbeatSyncHandler = null
        isStreamConcurrencyHeartbeatSyncStarted = false
    }

    private suspend fun putStreamAndHandleResult(streamConcurrencyService: StreamConcurrencyService,
                                                 platformClient: PlatformClient,
                                                 player: ComposablePlayer,
                                                 heartbeatToken: String? = null) {
       val putStreamResult = streamConcurrencyService.putStream(platformClient, heartbeatToken)
        // Skips result handling if the put's coroutine was cancelled while waiting, for example
        // after the heartbeat was stopped.
        currentCoroutineContext().ensureActive()
        when(putStreamResult) {
            is Result.Failure -> {
                val failureCount = synchronized(this) { ++numberOfStreamPutFailures }
                val error = putStreamResult.value
                logger.error { "putStream failed with $error" }
                // 131072 is the server error category
                val isServerError = error.doesBelongToCategory(131072)
                logger.error { "Is Server Error: $isServerError" }
                val maxFailuresReached =
                    (failureCount >= streamConcurrencyConfiguration.streamConcurrencyMaxAllowedFailures)
                logger.trace { "Is Max Failures Reached: $maxFailuresReached" }
                // A server error aborts at once, whatever the count.
                if (isServerError || maxFailuresReached) {
                    logger.trace { "Stopping Stream Concurrency sync and aborting playback." }
                    player.abort(error)
                }
            }

            is Result.Success -> {
                synchronized(this) { numberOfStreamPutFailures = 0 }
                logger.trace { "putStream succeeded" }
            }
        }
    }

    /**
     * Inner class so each message can reach the outer scope, player, token and shared put
     * handling.
     */
    inner class StreamConcurrencyHeartbeatSyncHandler(
            looper: Looper,
            private val streamConcurrencyService: StreamConcurrencyService,
            private val platformClient: PlatformClient,
            private val streamConcurrencySyncIntervalMs: Long
    ) :
            Handler(looper) {

        /**
         * Parent of every heartbeat put coroutine, so one cancel on stop reaches all of them
         * without cancelling the outer scope.
         */
        internal val heartbeatPutJob = SupervisorJob()

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The put is launched and not awaited, so the next message is scheduled at once; a put
            // slower than the interval can overlap the next one.
            coroutineScope?.launch(heartbeatPutJob) {
                logger.trace { "heartbeat stream put" }
                putStreamAndHandleResult(streamConcurrencyService,
                        platformClient = streamConcurrencyConfiguration.platformClient,
                        player = player, heartbeatToken = heartbeatToken)
            }
            scheduleStreamConcurrencyHeartbeatSync()

        }

        /**
         * Any message triggers a heartbeat; the what value 0 is not checked in handleMessage.
         */
        internal fun scheduleStreamConcurrencyHeartbeatSync() {
            logger.trace { "Scheduling next Stream Concurrency Heartbeat" }
            sendEmptyMessageDelayed(0, streamConcurrencySyncIntervalMs)
        }
    }

    /**
     * Each assignment, even of the same state, rewrites isPlaybackStateChanged, so it always
     * reflects the most recent pair of states.
     */
    private var playbackStateChangeObserver: PlaybackState by Delegates.observable(PlaybackState.IDLE) { _, oldValue, newValue -> isPlaybackStateChanged = oldValue != newValue }

    private val internalPlayerListener: Player.Listener = object : Player.Listener {
        override fun onStreamEnded() {
            logger.trace { "Stream deleted on playback ended" }
            // launch returns at once, so the callback does not wait for the delete to finish
            // before stopping the heartbeat.
            coroutineScope?.launch {
                streamConcurrencyService.deleteStream(streamConcurrencyConfiguration.platformClient)
            }
            if (isStreamConcurrencyHeartbeatSyncStarted) {
                stopStreamConcurrencyHeartbeatSync()
            }
        }
    }

    /**
     * Placed after all property initializers so the delegate, listener and handler fields exist
     * before the steps and listener are registered.
     */
    init {
        configureStreamConcurrency()
        player.addListener(internalPlayerListener)
    }


}
