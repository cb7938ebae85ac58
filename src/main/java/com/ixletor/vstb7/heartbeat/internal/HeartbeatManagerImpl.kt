/*
 * Ties a player's playback to a periodic heartbeat service and an optional stream-concurrency
 * service. The constructor registers a state-change step, a heartbeat step and a stream-ended
 * listener on the player. Playback state changes start or stop a background HandlerThread whose
 * handler calls the heartbeat service repeatedly and copies response fields into the shared
 * live-stream, program and 360-degree data objects. Stream-concurrency put and delete calls wait
 * in a deque and are drained one per heartbeat step, or all at once when sync stops. Each
 * heartbeat step also checks the live timeline and sends timeline events to the player.
 */
package com.ixletor.vstb7.heartbeat.internal

import android.annotation.SuppressLint
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.heartbeat.HeartbeatFactory
import com.ixletor.vstb7.heartbeat.HeartbeatManager
import com.ixletor.vstb7.heartbeat.StreamConcurrencyService
import com.ixletor.vstb7.heartbeat.internal.action.BlackoutActionHandler
import com.ixletor.vstb7.heartbeat.internal.action.HeartbeatActionHandler
import com.ixletor.vstb7.heartbeat.internal.live.ProgramBoundaryCheckerImpl
import com.ixletor.vstb7.heartbeat.internal.live.event.overflow.OverflowEventHandler
import com.ixletor.vstb7.heartbeat.internal.live.event.regular.RegularEventHandler
import com.ixletor.vstb7.heartbeat.internal.live.model.InternalProgramInfo
import com.ixletor.vstb7.heartbeat.internal.live.model.Live360DegreeStreamData
import com.ixletor.vstb7.heartbeat.internal.live.model.LiveStreamData
import com.ixletor.vstb7.heartbeat.internal.live.programswitch.LiveProgramSwitchHandler
import com.ixletor.vstb7.heartbeat.internal.live.threesixtydegree.Live360DegreeStreamHandler
import com.ixletor.vstb7.heartbeat.internal.model.LiveEventFinalizerID
import com.ixletor.vstb7.heartbeat.model.HeartbeatResponse
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.event.Action
import com.ixletor.vstb7.player.event.StreamTimelineEvent
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.util.iso8601UTCDateToEpochTime
import java.lang.ref.WeakReference
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Mutates the passed liveStreamData, internalProgramInfo and live360DegreeStreamData in place,
 * first in init through sanitizeHeartbeatManagerState and then after every successful heartbeat,
 * so any other holder of these objects sees the updates.
 */
internal class HeartbeatManagerImpl(
    internal val context: HeartbeatManagerContext,
    heartbeatToken: String,
    override val player: ComposablePlayer,
    private val liveStreamData: LiveStreamData,
    private val internalProgramInfo: InternalProgramInfo,
    private val live360DegreeStreamData: Live360DegreeStreamData
) : HeartbeatManager {

    /**
     * Serializes startHeartbeatSync and processStreamConcurrencyCalls across the player's step
     * coroutines; the deque itself is guarded separately with synchronized on the deque.
     */
    private val mutex = Mutex()
    /**
     * Starts from the configuration and can be changed through multiStreamMode; while it is true,
     * deleteStreamRecordOnPlaybackInactive does nothing and leaves every concurrency flag
     * unchanged.
     */
    private var internalMultiStreamMode = context.heartbeatConfiguration.multiStreamMode
    /**
     * A null configuration value counts as false; when there is no primaryContentId, this chooses
     * whether putStream also receives the contentId.
     */
    private val trackViewersCount = context.heartbeatConfiguration.trackViewersCount ?: false

    /**
     * Read by every heartbeat call and every put call; replaced by updateHeartbeatToken or by a
     * token carried in a heartbeat response.
     */
    override var heartbeatToken: String = heartbeatToken

    /**
     * Schedules the heartbeat syncs on the given looper and handles their responses.
     */
    @SuppressLint("HandlerLeak")
    internal class HeartbeatSyncHandler(
        looper: Looper,
        player: Player,
        internal val heartbeatManager: HeartbeatManagerImpl
    ) : Handler(
        looper
    ) {
        /**
         * Counts consecutive failures: it is reset to zero on each success and compared with
         * heartbeatMaxAllowedFailures in handleHeartbeatFailure.
         */
        internal var numberOfHeartbeatFailures = 0
        /**
         * Weak so the handler does not keep the player reachable; once the reference is cleared,
         * sync does nothing and schedules nothing, so the sync loop ends.
         */
        private val playerRef = WeakReference<Player>(player)

        /**
         * One heartbeat round trip. The network call runs in the manager's IO scope rather than on
         * the handler thread, and the next sync is scheduled only after the response, so calls
         * from one handler do not overlap and the interval counts from the response.
         */
        private fun sync() {
            playerRef.get()?.let { player ->
                heartbeatManager.coroutineScope.launch {
                    // Sends the current token together with the player's position in its window,
                    // in milliseconds.
                    when (val result = heartbeatManager.heartbeatService.heartbeat(heartbeatManager.heartbeatToken, player.currentTimeInWindowMs)) {
                        is Result.Success -> {
                            numberOfHeartbeatFailures = 0
                            // State is updated before the actions run, so a new token and new
                            // program data are in place even if an action stops sync or aborts the
                            // player.
                            updateHeartbeatManagerState(result.value)
                            handleHeartbeatResponseAction(result.value, player)
                            scheduleHeartbeatSync()
                        }

                        is Result.Failure -> {
                            // Incremented before handleHeartbeatFailure reads it, so the first
                            // failure compares as 1; with heartbeatMaxAllowedFailures of 3,
                            // failures 1 and 2 retry and the third stops sync and aborts.
                            numberOfHeartbeatFailures++
                            handleHeartbeatFailure(result.value, player)
                        }
                    }
                }
            }
        }

        /**
         * Copies each non-null response field into the shared data; a null field keeps the
         * previous value. Each time is stored as a pair of the original string and its epoch
         * conversion.
         */
        internal fun updateHeartbeatManagerState(heartbeatResponse: HeartbeatResponse) {
            if (heartbeatResponse.liveStartTime != null) {
                heartbeatManager.liveStreamData.streamStartTime = heartbeatResponse.liveStartTime?.let { startTime ->
                    startTime to iso8601UTCDateToEpochTime(startTime)
                }
            }

            if (heartbeatResponse.liveEndTime != null) {
                heartbeatManager.liveStreamData.streamEndTime = heartbeatResponse.liveEndTime?.let { endTime ->
                    endTime to iso8601UTCDateToEpochTime(endTime)
                }
            }

            heartbeatResponse.programId?.let { programId ->
                heartbeatManager.internalProgramInfo.programId = programId
            }

            if (heartbeatResponse.programStartTime != null) {
                heartbeatManager.internalProgramInfo.programStartTime = heartbeatResponse.programStartTime?.let { startTime ->
                    startTime to iso8601UTCDateToEpochTime(startTime)
                }
            }

            if (heartbeatResponse.programEndTime != null) {
                heartbeatManager.internalProgramInfo.programEndTime = heartbeatResponse.programEndTime?.let { endTime ->
                    endTime to iso8601UTCDateToEpochTime(endTime)
                }
            }

            heartbeatResponse.programBlackout?.let { programBlackout ->
                heartbeatManager.internalProgramInfo.isBlackout = programBlackout
            }
            heartbeatResponse.custom?.let { custom ->
                heartbeatManager.internalProgramInfo.custom = custom
            }

            // The checker exists only when the initial program info had a start time; it receives
            // internalProgramInfo.copy() rather than the shared object.
            if (heartbeatManager.programBoundaryCheckerImpl != null) {
                heartbeatManager.programBoundaryCheckerImpl?.updateProgramInfo(heartbeatManager.internalProgramInfo.copy())
            }

            // Later heartbeats and stream put calls use the new token.
            heartbeatResponse.heartbeatToken?.let { heartbeatToken ->
                heartbeatManager.heartbeatToken = heartbeatToken
            }

            if (heartbeatResponse.live360StartTime != null) {
                heartbeatManager.live360DegreeStreamData.streamStartTime = heartbeatResponse.live360StartTime?.let { startTime ->
                    startTime to iso8601UTCDateToEpochTime(startTime)
                }
            }

            if (heartbeatResponse.live360EndTime != null) {
                heartbeatManager.live360DegreeStreamData.streamEndTime = heartbeatResponse.live360EndTime?.let { endTime ->
                    endTime to iso8601UTCDateToEpochTime(endTime)
                }
            }
        }

        /**
         * Handles the heartbeat and blackout actions of a heartbeat response
         */
        internal fun handleHeartbeatResponseAction(heartbeatResponse: HeartbeatResponse, player: Player) {
            // HeartbeatActionHandler invokes the callback only with an error; sync is stopped
            // before the player is aborted, so the stop also flushes queued concurrency calls.
            heartbeatResponse.heartbeatAction?.let { heartbeatAction ->
                HeartbeatActionHandler.handleAction(heartbeatAction, heartbeatManager.context.logger) { error ->
                    heartbeatManager.stopHeartbeatSync()
                    player.abort(error)
                }
            }

            // When the blackout callback carries an abort error, sync stops and the player aborts,
            // and BLACKOUT is sent with the metadata in both cases.
            heartbeatResponse.blackoutAction?.let { blackoutAction ->
                BlackoutActionHandler.handleAction(blackoutAction, heartbeatResponse.blackoutUrl, heartbeatManager.context.logger) { blackoutMetadata, playerAbortError ->
                    if (playerAbortError != null) {
                        heartbeatManager.stopHeartbeatSync()
                        player.abort(playerAbortError)
                    }
                    player.send(StreamTimelineEvent.BLACKOUT, Action.NONE, blackoutMetadata)
                }
            }
        }

        internal fun handleHeartbeatFailure(error: Error, player: Player) {
            // An error code of 131334 ends retries at once, whatever the failure count.
            val isServerError = error.errorCode == 131334
            val maxFailuresReached = numberOfHeartbeatFailures >= heartbeatManager.context.heartbeatConfiguration.heartbeatMaxAllowedFailures
            heartbeatManager.context.logger.trace { "Heartbeat failure due to Server Error?: $isServerError" }
            heartbeatManager.context.logger.trace { "Heartbeat failure due to Maximum Failures Reached?:$maxFailuresReached" }

            // Stopping first flushes the queued concurrency calls and quits the handler thread, so
            // no further sync is scheduled before the abort.
            if (isServerError || maxFailuresReached) {
                // retry is not required, stop the message handler and abort player
                heartbeatManager.context.logger.trace { "Stopping Heartbeat sync and aborting playback." }
                heartbeatManager.stopHeartbeatSync()
                player.abort(error)
            } else {
                heartbeatManager.context.logger.trace { "Scheduling next heartbeat on failure response" }
                // The retry uses the normal sync interval, with no growing delay between attempts.
                scheduleHeartbeatSync() // retry
            }
        }

        fun scheduleHeartbeatSync() {
            heartbeatManager.context.logger.trace { "Scheduling next Heartbeat sync" }
            // The message code is 0, but handleMessage ignores msg.what, so any message sent to
            // this handler triggers a sync.
            sendEmptyMessageDelayed(0, heartbeatManager.context.heartbeatConfiguration.heartbeatSyncIntervalMs)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Runs on the handler thread's looper; sync only launches a coroutine, so the looper
            // thread never waits on the network.
            sync()
        }
    }

    /**
     * Last observed playback state; flags whether the playback state has changed
     */
    private var playbackStateChangeObserver: PlaybackState by Delegates.observable(
        PlaybackState.IDLE
    ) { _, oldValue, newValue ->
        isPlaybackStateChanged = oldValue != newValue
    }

    /**
     * Scope for the background calls, recreated when no longer active
     */
    private var internalCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * If the scope's job is no longer active, a fresh scope with a new SupervisorJob replaces it
     * so later launches still run; the SupervisorJob keeps one failed child from cancelling the
     * others.
     */
    private val coroutineScope: CoroutineScope
        get() {
            if (!internalCoroutineScope.isActive) {
                internalCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            }
            return internalCoroutineScope
        }

    /**
     * Set together with the thread in startHeartbeatSync and cleared together in
     * stopHeartbeatSync.
     */
    private var heartbeatSyncHandler: HeartbeatSyncHandler? = null
    private var heartbeatSyncHandlerThread: HandlerThread? = null

    /**
     * Provides the StreamConcurrencyService
     */
    override var streamConcurrencyService =
        context.heartbeatConfiguration.streamConcurrencyEndPointURL?.let {
            // Created only when the configuration has a concurrency endpoint URL; when it is null,
            // every put and delete below is a no-op.
            HeartbeatFactory.createStreamConcurrencyService(
                it,
                context.platformAuthorizer
            )
        }
    /**
     * New calls are added at the front and the heartbeat step removes from the back, so calls run
     * oldest first. For example, a pause followed by a start gives [insert, delete]; the next step
     * runs the delete and the one after it runs the insert.
     */
    private val streamConcurrencyCallProcessor = ArrayDeque<suspend () -> Unit>()

    /**
     * Whether the next stream concurrency call should delete the stream record
     */
    internal var isStreamConcurrencyDeletedRecordNext = true
    /**
     * True from the start of a delete request until its result is collected; a STARTED state seen
     * in between only sets isStreamPutInQueue instead of queueing a put.
     */
    internal var isStreamDeleteInProgress = false
    /**
     * Written by the observable delegate on every assignment of playbackStateChangeObserver.
     */
    internal var isPlaybackStateChanged = false
    /**
     * Marks a put that is deferred until the in-flight delete returns;
     * deleteStreamRecordOnPlaybackInactive then runs it directly.
     */
    internal var isStreamPutInQueue = false

    /**
     * Provides Heartbeat service
     */
    override var heartbeatService = HeartbeatFactory.createHeartbeatService(
        context.contentId,
        context.deviceId,
        context.heartbeatConfiguration.heartbeatEndPointURL,
        context.platformAuthorizer,
        context.headers,
        catalogType = context.catalogType,
        primaryContentId = context.primaryContentId
    )

    /**
     * Preload step for the heartbeat
     */
    private val preLoadStep: suspend () -> Unit = {
        coroutineScope.launch {
            insertStreamRecordOnPlaybackActive()
        }
    }

    /**
     * State change step for the heartbeat
     */
    private val playerStateChangeStep: suspend () -> Unit = {
        playbackStateChangeObserver = player.playbackState // should go first

        if(isPlaybackStateChanged) {
            // Reached only on an actual state change, so repeated callbacks with the same state do
            // nothing.
            when (player.playbackState) {
                PlaybackState.IDLE, PlaybackState.STOPPING -> {
                    // The delete is called directly here rather than queued, and it is skipped
                    // while another delete runs or when the last successful call was already a
                    // delete.
                    if (isStreamConcurrencyDeletedRecordNext && !isStreamDeleteInProgress) {
                        deleteStreamRecordOnPlaybackInactive()
                    }

                    // Also flushes any queued concurrency calls before the thread quits.
                    stopHeartbeatSync()
                    context.logger.trace { "Stopping heartbeat on playback ${player.playbackState}" }
                }

                PlaybackState.PAUSED -> {
                    // The delete is queued here, but the stopHeartbeatSync below flushes the
                    // queue, so it is launched immediately in a coroutine.
                    if (isStreamConcurrencyDeletedRecordNext) {
                        synchronized(streamConcurrencyCallProcessor) {
                            streamConcurrencyCallProcessor.addFirst(
                                ::deleteStreamRecordOnPlaybackInactive
                            )
                        }
                    }

                    stopHeartbeatSync()
                    context.logger.trace { "Stopping heartbeat on playback ${player.playbackState}" }
                }

                PlaybackState.STARTED -> {
                    // A put during an in-flight delete is deferred rather than queued, so it
                    // cannot run before the delete's result arrives.
                    if (isStreamDeleteInProgress) {  // playback state changed from paused to started before stream delete response came
                        isStreamPutInQueue = true
                    } else if (!isStreamConcurrencyDeletedRecordNext) { // last api called should be put if stream delete is not handled
                        synchronized(streamConcurrencyCallProcessor) {
                            streamConcurrencyCallProcessor.addFirst(
                                ::insertStreamRecordOnPlaybackActive
                            )
                        }
                    }

                    // Start syncing only if heartbeat is not started.
                    if (!isHeartbeatSyncStarted()) {
                        // Held under the same mutex as processStreamConcurrencyCalls, so a sync
                        // start and a concurrency dequeue never run at the same time.
                        mutex.withLock { startHeartbeatSync(player) }
                    }
                }

                else -> {
                    // Other Player states are not covered by Heartbeat.
                }
            }
        }

    }

    /**
     * Heartbeat step: checks the stream timeline events, processes the next
     * stream concurrency call and updates the program boundary checker
     */
    private val heartbeatStep: suspend () -> Unit = {
        checkForStreamTimelineEvents()

        // the stream concurrency call itself is launched in a nested coroutine
        mutex.withLock { processStreamConcurrencyCalls() }

        programBoundaryCheckerImpl?.updatePlayheadPosition(player.currentEpochTimeMs)
    }

    /**
     * Keeps track of playback's live 360 degree status
     */
    private var live360DegreeStreamHandler: Live360DegreeStreamHandler? = null

    /**
     * Keeps track of playback's live program status
     */
    private var liveProgramSwitchHandler: LiveProgramSwitchHandler? = null

    /**
     * Created in init only when the program info has a start time string; the heartbeat step feeds
     * it the playhead, heartbeats feed it program info, and its callback sends LIVE_PROGRAM_START.
     */
    private var programBoundaryCheckerImpl: ProgramBoundaryCheckerImpl? = null

    /**
     * Internal player listener used to stop the heart beat on stream ended
     */
    private val internalPlayerListener =
        object : Player.Listener {
            override fun onStreamEnded() {
                context.logger.trace { "Stopping heartbeat on playback ended" }
                // The delete is launched directly in the manager scope, not queued, when the last
                // successful concurrency call was a put.
                if (isStreamConcurrencyDeletedRecordNext) {
                    coroutineScope.launch {
                        deleteStreamRecordOnPlaybackInactive()
                    }
                }
                // Quits the sync thread, so no heartbeat follows the end of the stream.
                stopHeartbeatSync()
            }
        }

    init {
        context.logger.trace { "Initializing Heartbeat Manager" }

        // Must run before the 360 validation and the boundary checker are set up, because both
        // read the time pairs it converts.
        sanitizeHeartbeatManagerState()

        if (Live360DegreeStreamHandler.assertValid360DegreeStreamData(
                live360DegreeStreamData,
                context.logger
            )
        ) {
            // Without a valid 360 dataset the handler stays null and handle360DegreeStream does
            // nothing.
            live360DegreeStreamHandler = Live360DegreeStreamHandler()
        }
        liveProgramSwitchHandler = LiveProgramSwitchHandler(context.logger)

        // The checker needs the start time string; without it, playhead and program updates are
        // skipped through the null checks.
        if (internalProgramInfo.programStartTime?.first != null) {
            programBoundaryCheckerImpl = ProgramBoundaryCheckerImpl(internalProgramInfo.copy()) { metadata ->
                player.send(StreamTimelineEvent.LIVE_PROGRAM_START, Action.NONE, metadata)
            }
        }

        // The steps and the listener are registered last, after every handler exists, so the first
        // callback sees fully initialized state.
        player.addStateChangeStep { playerStateChangeStep() }
        player.addHeartBeatStep { heartbeatStep() }
        player.addListener(internalPlayerListener)
    }

    /**
     * Creates a new background thread and a handler on its looper; the first sync fires one
     * interval after this call, not immediately.
     */
    private fun startHeartbeatSync(player: Player) {
        heartbeatSyncHandlerThread = HandlerThread("HeartbeatManagerImpl", Process.THREAD_PRIORITY_BACKGROUND)
        heartbeatSyncHandlerThread?.start()
        // HandlerThread.getLooper blocks until the started thread has prepared its looper, so the
        // handler always gets a usable looper.
        heartbeatSyncHandlerThread?.run { heartbeatSyncHandler = HeartbeatSyncHandler(looper, player, this@HeartbeatManagerImpl) }
        heartbeatSyncHandler?.scheduleHeartbeatSync()

        context.logger.trace { "Starting Heartbeat" }
    }

    private fun isHeartbeatSyncStarted(): Boolean {
        // Becomes false after stopHeartbeatSync, which quits the thread and nulls the field, so a
        // later STARTED state starts a new thread.
        return heartbeatSyncHandlerThread?.isAlive == true
    }

    /**
     * Flushing comes first, and any exception from it is only logged, so the thread is still quit
     * and the fields are still cleared.
     */
    private fun stopHeartbeatSync() {
        context.logger.trace { "Stopping Heartbeat" }
        try {
            maybeFlushRemainingStreamConcurrencyCalls()
        } catch (exception: Exception) {
            context.logger.error { "stopHeartbeatSync exception: $exception" }
        }

        if (heartbeatSyncHandlerThread != null && heartbeatSyncHandlerThread?.isAlive == true) {
            // Looper.quit discards the pending delayed sync message; a heartbeat call already in
            // flight in a coroutine still completes.
            heartbeatSyncHandlerThread?.quit()
        }
        heartbeatSyncHandlerThread = null
        heartbeatSyncHandler = null
    }

    /**
     * Snapshots and clears the deque under its lock, then runs the calls in one coroutine from
     * front to back, which means the most recently added call runs first.
     */
    private fun maybeFlushRemainingStreamConcurrencyCalls() = synchronized(streamConcurrencyCallProcessor) {
        if (streamConcurrencyCallProcessor.size > 0) {
            val streamConcurrencyCalls = streamConcurrencyCallProcessor.toList()
            coroutineScope.launch {
                streamConcurrencyCalls.forEach { streamConcurrencyCall ->
                    streamConcurrencyCall()
                }
            }
            streamConcurrencyCallProcessor.clear()
            context.logger.trace { "StreamConcurrencyCallProcessor state is sanitized" }
        }
    }

    /**
     * Takes one call from the back (the oldest) per heartbeat step; an empty deque gives null and
     * nothing is launched.
     */
    private fun processStreamConcurrencyCalls() {
        val processStreamConcurrencyCall = try {
            synchronized(streamConcurrencyCallProcessor) { streamConcurrencyCallProcessor.removeLastOrNull() }
        } catch (exception: Exception) {
            context.logger.error { "processStreamConcurrencyCalls exception: $exception" }
            null
        }

        processStreamConcurrencyCall?.let {
            coroutineScope.launch {
                // Launched rather than awaited, so the caller's mutex is held only for the dequeue
                // and not for the network call.
                it()
            }
        }
    }

    /**
     * Handles live playback only. 360 availability is checked on every live step; eventType
     * "overflow" or "regular" selects an event handler, another non-null value does nothing, and
     * null means channel program switching.
     */
    private fun checkForStreamTimelineEvents() {
        if (player.isLive) {
            handle360DegreeStream()

            if (liveStreamData.eventType != null) {
                when (liveStreamData.eventType) {
                    "overflow" -> {
                        handleOverflowLiveEvent()
                    }

                    "regular" -> {
                        handleRegularLiveEvent()
                    }
                }
            } else {
                handleChannelProgramEnd()
            }
        }
    }

    /**
     * Handle live 360 degree availability
     */
    private fun handle360DegreeStream() {
        // The callback reports availability as a boolean and is mapped to one of two timeline
        // events.
        live360DegreeStreamHandler?.handleStream(
            player.currentEpochTimeMs,
            live360DegreeStreamData,
            context.logger
        ) { isLive360Available ->
            if (isLive360Available) {
                player.send(StreamTimelineEvent.LIVE_360_AVAILABLE, Action.NONE)
            } else {
                player.send(StreamTimelineEvent.LIVE_360_UNAVAILABLE, Action.NONE)
            }
        }
    }

    /**
     * Handle live overflow event
     */
    private fun handleOverflowLiveEvent() {
        // The handler judges the current epoch time against liveStreamData and the configuration;
        // the callback maps its finalizer ID to player events, and unlisted IDs send nothing.
        OverflowEventHandler.handleEvent(
            player.currentEpochTimeMs,
            liveStreamData,
            context.heartbeatConfiguration,
            context.logger
        ) { finalizerID ->

            when (finalizerID) {
                LiveEventFinalizerID.EVENT_START_ACTION_START_PLAYBACK -> {
                    player.send(StreamTimelineEvent.LIVE_EVENT_START, Action.START_PLAYBACK)
                }

                LiveEventFinalizerID.EVENT_END_ACTION_STOP_PLAYBACK -> {
                    player.send(StreamTimelineEvent.LIVE_EVENT_END, Action.STOP_PLAYBACK)
                }

                LiveEventFinalizerID.OVERFLOW_EVENT_END_ACTION_NONE -> {
                    // For this ID the player is stopped here before the event is sent; the
                    // STOP_PLAYBACK variant below only sends the event with that action.
                    player.stop()
                    player.send(StreamTimelineEvent.OVERFLOW_EVENT_END, Action.NONE)
                }

                LiveEventFinalizerID.OVERFLOW_EVENT_END_ACTION_STOP_PLAYBACK -> {
                    player.send(StreamTimelineEvent.OVERFLOW_EVENT_END, Action.STOP_PLAYBACK)
                }

                else -> {
                }
            }
        }
    }

    /**
     * Handle live regular event
     */
    private fun handleRegularLiveEvent() {
        RegularEventHandler.handleEvent(
            player.currentEpochTimeMs,
            liveStreamData,
            context.heartbeatConfiguration,
            context.logger
        ) { finalizerID ->

            when (finalizerID) {
                LiveEventFinalizerID.EVENT_END_ACTION_STOP_PLAYBACK -> {
                    player.send(StreamTimelineEvent.LIVE_EVENT_END, Action.STOP_PLAYBACK)
                }

                LiveEventFinalizerID.EVENT_END_ACTION_NONE -> {
                    // For this ID the player is stopped here first; EVENT_END_ACTION_STOP_PLAYBACK
                    // only sends the event.
                    player.stop()
                    player.send(StreamTimelineEvent.LIVE_EVENT_END, Action.NONE)
                }

                else -> {
                }
            }
        }
    }

    /**
     * Handle the end of a live channel program
     */
    private fun handleChannelProgramEnd() {
        // When release is true the player is stopped before any event is sent, whatever the
        // finalizer ID.
        liveProgramSwitchHandler?.handleProgramSwitch(
            player.currentEpochTimeMs,
            liveStreamData,
            context.heartbeatConfiguration
        ) { finalizerID, release ->
            if (release) {
                player.stop()
            }

            when (finalizerID) {
                LiveEventFinalizerID.PROGRAM_END_ACTION_START_PLAYBACK -> {
                    player.send(StreamTimelineEvent.LIVE_PROGRAM_END, Action.START_PLAYBACK)
                }

                LiveEventFinalizerID.PROGRAM_END_ACTION_NONE -> {
                    player.send(StreamTimelineEvent.LIVE_PROGRAM_END, Action.NONE)
                }

                else -> {
                }
            }
        }
    }

    /**
     * Chooses the putStream form: with a primaryContentId it sends full content data; otherwise
     * trackViewersCount false sends only the device and token, and true also adds the contentId. A
     * failure aborts the player with code 4194828; a success sets the flag so that the next
     * concurrency call is a delete.
     */
    internal suspend fun insertStreamRecord(streamConcurrencyService: StreamConcurrencyService): Result<Unit, Error>? {
        val streamResult = context.primaryContentId?.let { primaryContentId ->
            streamConcurrencyService.putStream(
                context.deviceId,
                context.contentId,
                context.catalogType,
                primaryContentId,
                heartbeatToken
            )
        } ?: if (!trackViewersCount) {
            streamConcurrencyService.putStream(
                context.deviceId,
                heartbeatToken = heartbeatToken
            )
        } else {
            streamConcurrencyService.putStream(
                context.deviceId,
                context.contentId,
                heartbeatToken = heartbeatToken
            )
        }
        if (streamResult is Result.Failure) {
            context.logger.trace { "Failed to insert stream record in preload step: ${streamResult.value}" }

            // Abort the player
            player.abort(
                Error.create(
                    4194828,
                    "Aborted player load because of failure when inserting stream record for ${context.deviceId}"
                )
            )
        } else {
            context.logger.trace { "Heartbeat stream record inserted when playback state ${player.playbackState}" }
            isStreamConcurrencyDeletedRecordNext = true
        }
        return streamResult
    }

    /**
     * A no-op when no concurrency endpoint was configured.
     */
    internal suspend fun insertStreamRecordOnPlaybackActive() {
        streamConcurrencyService?.let {
            withContext(coroutineScope.coroutineContext) {
                insertStreamRecord(it)
            }
        }
    }

    /**
     * Cold flow: the delete request runs only when the flow is collected, and it emits exactly one
     * result.
     */
    private fun deleteStreamRecord(streamConcurrencyService: StreamConcurrencyService): Flow<Result<Unit, Error>> {
        return flow {
            val result = withContext(coroutineScope.coroutineContext) {
                streamConcurrencyService.deleteStream(context.deviceId)
            }
            emit(result)
        }.flowOn(Dispatchers.IO)
    }

    internal suspend fun deleteStreamRecordOnPlaybackInactive() {
        // In multi-stream mode, nothing is deleted and the in-progress and next-call flags stay
        // unchanged.
        if (!internalMultiStreamMode) {
            isStreamDeleteInProgress = true // all calls from playback state changed check on this.
            streamConcurrencyService?.let { concurrencyService ->
                withContext(coroutineScope.coroutineContext) {
                    deleteStreamRecord(concurrencyService).collect { result ->
                        isStreamDeleteInProgress = false
                        if (result !is Result.Failure) {
                            // A failed delete leaves the flag true, so a later pause, stop or
                            // stream end tries the delete again.
                            isStreamConcurrencyDeletedRecordNext = false
                        }
                        // playback was started again while the delete was in progress
                        if (isStreamPutInQueue) {
                            isStreamPutInQueue = false
                            // Runs the deferred put directly rather than queueing it; if it
                            // succeeds, the flag returns to true.
                            insertStreamRecord(concurrencyService)
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts the ISO 8601 times to epoch milliseconds
     */
    private fun sanitizeHeartbeatManagerState() {
        // Each time pair whose string is non-blank is replaced by the same string and its epoch
        // conversion; null pairs and blank strings are left unchanged.
        live360DegreeStreamData.streamStartTime?.let { startTime ->
            if (!startTime.first.isNullOrBlank()) {
                live360DegreeStreamData.streamStartTime =
                    startTime.first!! to iso8601UTCDateToEpochTime(startTime.first!!)
            }
        }
        live360DegreeStreamData.streamEndTime?.let { endTime ->
            if (!endTime.first.isNullOrBlank()) {
                live360DegreeStreamData.streamEndTime =
                    endTime.first!! to iso8601UTCDateToEpochTime(endTime.first!!)
            }
        }
        liveStreamData.streamStartTime?.let { startTime ->
            if (!startTime.first.isNullOrBlank()) {
                liveStreamData.streamStartTime =
                    startTime.first!! to iso8601UTCDateToEpochTime(startTime.first!!)
            }
        }
        liveStreamData.streamEndTime?.let { endTime ->
            if (!endTime.first.isNullOrBlank()) {
                liveStreamData.streamEndTime =
                    endTime.first!! to iso8601UTCDateToEpochTime(endTime.first!!)
            }
        }

        // The program ID always starts as the content ID; a heartbeat response carrying a
        // programId replaces it later.
        internalProgramInfo.programId = context.contentId
        internalProgramInfo.programStartTime?.let { startTime ->
            if (!startTime.first.isNullOrBlank()) {
                internalProgramInfo.programStartTime =
                    startTime.first!! to iso8601UTCDateToEpochTime(startTime.first!!)
            }
        }
        internalProgramInfo.programEndTime?.let { endTime ->
            if (!endTime.first.isNullOrBlank()) {
                internalProgramInfo.programEndTime =
                    endTime.first!! to iso8601UTCDateToEpochTime(endTime.first!!)
            }
        }
    }

    /**
     * Only changes the flag, which takes effect on the next deleteStreamRecordOnPlaybackInactive
     * call.
     */
    override var multiStreamMode: Boolean
        get() = internalMultiStreamMode
        set(value) {
            internalMultiStreamMode = value
        }

    /**
     * The next heartbeat and the next put call use the new token.
     */
    override fun updateHeartbeatToken(heartbeatToken: String) {
        this.heartbeatToken = heartbeatToken
    }
}
