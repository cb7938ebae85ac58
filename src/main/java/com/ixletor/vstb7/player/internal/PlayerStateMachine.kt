/*
 * Drives a media player adapter through three state machines that run side by side: playback
 * (IDLE, LOADING, LOADED, STARTED, PAUSED, STOPPING), buffering and seeking. Each handler receives
 * the shared PlayerContext, its current state and an event, and returns a TransitionInfo holding
 * the next state and a block of adapter calls, or null when that state does not handle the event.
 * The playback handler keeps cross-event state in the context: a pause requested while loading
 * (isPlaybackPauseRequired), end of stream (isStreamEnded), and load options in the adapter's
 * playbackProperties. The usual order is Load or Play, then PlaybackReady, then
 * PlaybackRenderStart, which resolves to STARTED or PAUSED; Stop, Abort, errors and external
 * idling lead to STOPPING and then back to IDLE.
 */
package com.ixletor.vstb7.player.internal

import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.audio.browser.internal.AudioContentMediaControllerAdapter
import com.ixletor.vstb7.player.internal.PlayerEvent.PlaybackEvent
import com.ixletor.vstb7.player.internal.PlayerEvent.PlaybackEvent.PlaybackBufferingEnd
import com.ixletor.vstb7.player.internal.PlayerEvent.PlaybackEvent.PlaybackBufferingStart
import com.ixletor.vstb7.player.internal.PlayerEvent.PlaybackEvent.PlaybackEnded
import com.ixletor.vstb7.player.internal.PlayerEvent.PlaybackEvent.PlaybackError
import com.ixletor.vstb7.player.internal.PlayerEvent.PlaybackEvent.PlaybackIdle
import com.ixletor.vstb7.player.internal.PlayerEvent.PlaybackEvent.PlaybackReady
import com.ixletor.vstb7.player.internal.PlayerEvent.PlaybackEvent.PlaybackRenderStart
import com.ixletor.vstb7.player.internal.PlayerEvent.RawPlayerEvent
import com.ixletor.vstb7.player.internal.PlayerEvent.UserEvent
import com.ixletor.vstb7.player.internal.PlayerEvent.UserEvent.SeekToLiveEdge
import com.ixletor.vstb7.player.internal.PlayerState.BUFFERING
import com.ixletor.vstb7.player.internal.PlayerState.PLAYBACK
import com.ixletor.vstb7.player.internal.PlayerState.SEEKING
import com.ixletor.vstb7.player.internal.exo.ExoPlayerAdapter
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.BufferingState.ACTIVE
import com.ixletor.vstb7.player.model.BufferingState.INACTIVE
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.PlaybackState.IDLE
import com.ixletor.vstb7.player.model.PlaybackState.LOADED
import com.ixletor.vstb7.player.model.PlaybackState.LOADING
import com.ixletor.vstb7.player.model.PlaybackState.PAUSED
import com.ixletor.vstb7.player.model.PlaybackState.STARTED
import com.ixletor.vstb7.player.model.PlaybackState.STOPPING
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.util.StateMachine
import com.ixletor.vstb7.util.TransitionInfo

/**
 * Maps (PlaybackState, PlayerEvent) to the next playback state. Returning TransitionInfo(state)
 * keeps the state and only runs the attached block, which is how seeks and deferred requests are
 * handled. Returning null means the current state has no branch for the event.
 */
private val playbackTransitionHandler =
    { context: PlayerContext, state: PlaybackState, event: PlayerEvent ->
        val logger = context.logger
        logger.trace { "State = $state, Event = $event" }
        when (state) {
            IDLE -> when (event) {
                // Load only starts loading and leaves autoPlayOnLoad unchanged, so the
                // PlaybackReady branch in LOADING decides whether play() is called.
                UserEvent.Load ->
                    TransitionInfo(LOADING) {
                        context.playerAdapter.load()
                    }
                // autoPlayOnLoad must be set before load(), because it is read when PlaybackReady
                // arrives in LOADING. copy() replaces the properties object and keeps its other
                // fields.
                UserEvent.Play ->
                    TransitionInfo(LOADING) {
                        context.playerAdapter.playbackProperties =
                            context.playerAdapter.playbackProperties.copy(autoPlayOnLoad = true)
                        context.playerAdapter.load()
                    }
                UserEvent.Stop ->
                    TransitionInfo(STOPPING) {
                        logger.trace { "Stopping Playback" }
                        context.playerAdapter.stop()
                    }
                is UserEvent.Seek -> {
                    // With no content loaded, the position is only stored as initialStartTimeMs
                    // and seek() is not called. Example: Seek(30000) followed by Play leaves
                    // playbackProperties with initialStartTimeMs = 30000 and autoPlayOnLoad = true
                    // when load() runs.
                    val position = event.seekPosMillis
                    TransitionInfo(state) {
                        context.playerAdapter.playbackProperties =
                            context.playerAdapter.playbackProperties.copy(initialStartTimeMs = position)
                    }
                }
                is PlaybackReady -> {
                    // PlaybackReady reaching IDLE skips LOADING and calls play() without checking
                    // autoPlayOnLoad.
                    TransitionInfo(LOADED) {
                        logger.trace { "Playback Ready" }
                        context.playerAdapter.play()
                    }
                }
                else ->
                    null
            }
            // LOADING waits for PlaybackReady. Seeks and pauses that arrive before it are recorded
            // in the context or properties and are not sent to the adapter.
            LOADING ->
                when (event) {
                    is UserEvent.Seek -> {
                        // This matches the IDLE branch: the seek position becomes the start time
                        // for the pending load.
                        val position = event.seekPosMillis
                        TransitionInfo(state) {
                            context.playerAdapter.playbackProperties =
                                context.playerAdapter.playbackProperties.copy(initialStartTimeMs = position)
                        }
                    }
                    UserEvent.Stop ->
                        TransitionInfo(STOPPING) {
                            logger.trace { "Stopping Playback" }
                            context.playerAdapter.stop()
                        }
                    is UserEvent.Abort ->
                        TransitionInfo(STOPPING) {
                            // Abort stops the adapter and reports the error carried by the event,
                            // in the same way that PlaybackError does.
                            logger.trace { "Aborting Playback with ${event.error}" }
                            context.playerAdapter.stop()
                            // Each listener entry is read with get(), and entries that return null
                            // are skipped. Every branch that notifies listeners uses this pattern.
                            context.listeners.forEach { listener ->
                                listener.get()?.onError((event).error)
                            }
                        }
                    PlaybackIdle ->
                        TransitionInfo(STOPPING) {
                            // PlaybackIdle outside STOPPING means the player went idle without a
                            // Stop request. The adapter is disposed rather than stopped, and
                            // STOPPING then waits for PlaybackIdle, PlaybackError or
                            // PlayerDisposed to return to IDLE.
                            logger.trace { "Playback Stopped Externally" }
                            context.playerAdapter.dispose()
                        }
                    PlaybackReady ->
                        TransitionInfo(LOADED) {
                            // play() is called only when Play (not Load) started the load from
                            // IDLE. Either way the state becomes LOADED, and the move to STARTED
                            // or PAUSED waits for PlaybackRenderStart or RawPlayerEvent.Play.
                            logger.trace { "Playback Ready with auto play on load: ${context.playerAdapter.playbackProperties.autoPlayOnLoad}" }
                            if (context.playerAdapter.playbackProperties.autoPlayOnLoad) {
                                context.playerAdapter.play()
                            }
                        }
                    // Remember the pause request; it is applied once rendering starts
                    UserEvent.Pause ->
                        TransitionInfo(state){
                            logger.trace { "Received signal to pause playback while still in $LOADING state" }
                            context.isPlaybackPauseRequired = true
                        }
                    is PlaybackError ->
                        TransitionInfo(STOPPING) {
                            // An error while loading stops the adapter and then reports the error
                            // to listeners, leading to STOPPING.
                            logger.trace { "Error " + event.error }
                            context.playerAdapter.stop()
                            context.listeners.forEach { listener ->
                                listener.get()?.onError((event).error)
                            }
                        }
                    else ->
                        null
                }
            // LOADED covers content that is ready but not yet rendering, and content that has
            // played to its end (PlaybackEnded from STARTED or PAUSED).
            LOADED ->
                when (event) {

                    // Play keeps the state LOADED. The adapter's reaction (PlaybackRenderStart or
                    // RawPlayerEvent.Play) moves it on through transitionToPausedOrStartedState.
                    UserEvent.Play->
                        TransitionInfo(state) {
                            // Rewind only when repeat is enabled and the stream has ended
                            // (isStreamEnded is set by PlaybackEnded in STARTED or PAUSED). The
                            // flag is cleared first, so a later Play does not rewind again.
                            if (context.playerAdapter.repeatPlaybackOnStreamEnd && context.isStreamEnded) {
                                context.isStreamEnded = false
                                context.playerAdapter.seek(0)
                            }
                            context.playerAdapter.play()
                        }
                    UserEvent.Stop ->
                        TransitionInfo(STOPPING) {
                            logger.trace { "Stopping Playback" }
                            context.playerAdapter.stop()
                        }
                    is UserEvent.Seek ->
                        TransitionInfo(state) {
                            logger.trace { "Seeking" }
                            // Here seek() is called directly with the position and preference, and
                            // the playback state does not change. Seek progress is tracked
                            // separately by the seeking machine through PlaybackSeekStart and
                            // PlaybackSeekEnd.
                            context.playerAdapter.seek(event.seekPosMillis, event.seekPreference)
                        }
                    is SeekToLiveEdge ->
                        TransitionInfo(state) {
                            logger.trace { "Seeking To Default Live Position" }
                            context.playerAdapter.seekToLiveEdge()
                        }
                    is UserEvent.SeekForward ->
                        TransitionInfo(state) {
                            logger.trace { "Seeking Forward" }
                            context.playerAdapter.seekForward()
                        }
                    is UserEvent.SeekBack ->
                        TransitionInfo(state) {
                            logger.trace { "Seeking Back" }
                            context.playerAdapter.seekBack()
                        }
                    is UserEvent.Abort ->
                        TransitionInfo(STOPPING) {
                            logger.trace { "Aborting Playback with ${event.error}" }
                            context.playerAdapter.stop()
                            context.listeners.forEach { listener ->
                                listener.get()?.onError((event).error)
                            }
                        }
                    // Rendering has begun. If a pause was recorded during LOADING, this resolves
                    // to PAUSED, otherwise to STARTED.
                    PlaybackRenderStart -> transitionToPausedOrStartedState(context, logger)
                    is PlaybackError ->
                        TransitionInfo(STOPPING) {
                            logger.trace { "Playback Error ${event.error}" }
                            context.playerAdapter.stop()
                            context.listeners.forEach { listener ->
                                listener.get()?.onError((event).error)
                            }
                        }
                    PlaybackIdle ->
                        TransitionInfo(STOPPING) {
                            logger.trace { "Playback Stopped Externally" }
                            // The player went idle on its own, so the adapter is disposed instead
                            // of stopped.
                            context.playerAdapter.dispose()
                        }
                    // The player reports that it is playing, resolved like render start. This
                    // means a pause deferred from LOADING is applied by whichever of the two
                    // events comes first, because that event clears the flag.
                    RawPlayerEvent.Play -> transitionToPausedOrStartedState(context, logger)
                    RawPlayerEvent.Pause ->
                        TransitionInfo(PAUSED) {
                            // The player is already paused, so pause() is not called. The fact is
                            // only mirrored into ExoPlayerAdapter.isPlaybackPaused, and other
                            // adapter types get no flag update.
                            logger.trace { "Playback Paused Externally" }
                            if (context.playerAdapter is ExoPlayerAdapter) {
                                (context.playerAdapter as ExoPlayerAdapter).isPlaybackPaused = true
                            }
                        }

                    else -> null
                }
            STARTED ->
                when (event) {
                    // A user pause calls pause() on the adapter but does not set
                    // ExoPlayerAdapter.isPlaybackPaused; only the Raw* branches update that flag.
                    UserEvent.Pause ->
                        TransitionInfo(PAUSED) {
                            context.playerAdapter.pause()
                        }
                    RawPlayerEvent.Pause ->
                        TransitionInfo(PAUSED) {
                            logger.trace { "Playback Paused Externally" }
                            if (context.playerAdapter is ExoPlayerAdapter) {
                                (context.playerAdapter as ExoPlayerAdapter).isPlaybackPaused = true
                            }
                        }
                    is UserEvent.Seek ->
                        TransitionInfo(state) {
                            logger.trace { "Seeking" }
                            // Seeking while playing keeps STARTED. The adapter is expected to keep
                            // playing from the new position.
                            context.playerAdapter.seek(event.seekPosMillis, event.seekPreference)
                        }
                    SeekToLiveEdge ->
                        TransitionInfo(state) {
                            logger.trace { "Seek To Default Live Position" }
                            context.playerAdapter.seekToLiveEdge()
                        }
                    is UserEvent.SeekForward ->
                        TransitionInfo(state) {
                            logger.trace { "Seeking Forward" }
                            context.playerAdapter.seekForward()
                        }
                    is UserEvent.SeekBack ->
                        TransitionInfo(state) {
                            logger.trace { "Seeking Back" }
                            context.playerAdapter.seekBack()
                        }
                    UserEvent.Stop ->
                        TransitionInfo(STOPPING) {
                            logger.trace { "Stopping Playback" }
                            context.playerAdapter.stop()
                        }
                    is UserEvent.Abort ->
                        TransitionInfo(STOPPING) {
                            logger.trace { "Aborting Playback with ${event.error}" }
                            context.playerAdapter.stop()
                            context.listeners.forEach { listener ->
                                listener.get()?.onError((event).error)
                            }
                        }
                    // The end of the source returns to LOADED instead of stopping. Setting
                    // isStreamEnded is what lets a later Play in LOADED rewind to 0 when repeat is
                    // enabled.
                    PlaybackEnded ->
                        TransitionInfo(LOADED) {
                            logger.trace { "Ending Playback - End of Source" }
                            context.isStreamEnded = true
                            context.listeners.forEach { listener ->
                                listener.get()?.onStreamEnded()
                            }
                        }
                    PlaybackIdle ->
                        TransitionInfo(STOPPING) {
                            // The player went idle on its own, so the adapter is disposed instead
                            // of stopped.
                            logger.trace { "Playback Stopped Externally" }
                            context.playerAdapter.dispose()
                        }
                    is PlaybackError ->
                        TransitionInfo(STOPPING) {
                            logger.trace { "Playback Error ${event.error}" }
                            context.playerAdapter.stop()
                            context.listeners.forEach { listener ->
                                listener.get()?.onError((event).error)
                            }
                        }
                    is RawPlayerEvent.Stop ->
                        TransitionInfo(STOPPING) {
                            // RawPlayerEvent.Stop is handled only in STARTED. Here the adapter is
                            // stopped as if the user had pressed Stop, and in every other state
                            // this event returns null.
                            logger.trace { "Playback Stopped Externally" }
                            context.playerAdapter.stop()
                        }
                    else -> null
                }
            // PAUSED accepts resume, seeks and stop requests, as well as player-side end, idle and
            // error events.
            PAUSED ->
                when (event) {
                    UserEvent.Play ->
                        TransitionInfo(STARTED) {
                            // A user Play calls play() on the adapter and leaves
                            // ExoPlayerAdapter.isPlaybackPaused unchanged.
                            context.playerAdapter.play()
                        }
                    RawPlayerEvent.Play ->
                        TransitionInfo(STARTED) {
                            // The player resumed by itself, so play() is not called. Only the
                            // ExoPlayerAdapter flag is cleared.
                            logger.trace { "Playback Started Externally" }
                            if (context.playerAdapter is ExoPlayerAdapter) {
                                (context.playerAdapter as ExoPlayerAdapter).isPlaybackPaused = false
                            }
                        }
                    is UserEvent.Seek ->
                        TransitionInfo(state) {
                            logger.trace { "Seeking" }
                            context.playerAdapter.seek(event.seekPosMillis, event.seekPreference)
                        }
                    is SeekToLiveEdge ->
                        TransitionInfo(state) {
                            logger.trace { "Seeking To Default Live Position" }
                            context.playerAdapter.seekToLiveEdge()
                        }
                    is UserEvent.SeekForward ->
                        TransitionInfo(state) {
                            logger.trace { "Seeking Forward" }
                            context.playerAdapter.seekForward()
                        }
                    is UserEvent.SeekBack ->
                        TransitionInfo(state) {
                            logger.trace { "Seeking Back" }
                            context.playerAdapter.seekBack()
                        }
                    UserEvent.Stop ->
                        TransitionInfo(STOPPING) {
                            logger.trace { "Playback Stopping" }
                            // Stopping while paused stops the adapter and moves to STOPPING.
                            context.playerAdapter.stop()
                        }
                    PlaybackIdle ->
                        TransitionInfo(STOPPING) {
                            // The player went idle on its own, so the adapter is disposed instead
                            // of stopped.
                            logger.trace { "Playback Stopped Externally" }
                            context.playerAdapter.dispose()
                        }
                    is UserEvent.Abort ->
                        TransitionInfo(STOPPING) {
                            logger.trace { "Aborting Playback with ${event.error}" }
                            context.playerAdapter.stop()
                            context.listeners.forEach { listener ->
                                listener.get()?.onError((event).error)
                            }
                        }
                    // Like the STARTED branch, this path sets isStreamEnded and notifies listeners.
                    PlaybackEnded ->
                        TransitionInfo(LOADED) {
                            // Setting isStreamEnded here means that after PAUSED to LOADED, a Play
                            // with repeat enabled seeks to 0 before playing.
                            logger.trace { "Playback Ending - End of Source" }
                            context.isStreamEnded = true
                            context.listeners.forEach { listener ->
                                listener.get()?.onStreamEnded()
                            }
                        }
                    is PlaybackError ->
                        TransitionInfo(STOPPING) {
                            // An error while paused stops the adapter and reports the error,
                            // moving to STOPPING.
                            logger.trace { "Playback Error ${event.error}" }
                            context.playerAdapter.stop()
                            context.listeners.forEach { listener ->
                                listener.get()?.onError((event).error)
                            }
                        }
                    // Only the audio controller adapter resumes playback on ready; other adapters stay paused
                    is PlaybackReady -> if (context.playerAdapter is AudioContentMediaControllerAdapter) {
                        TransitionInfo(LOADED) {
                            logger.trace { "Playback Ready" }
                            (context.playerAdapter as AudioContentMediaControllerAdapter).play()
                        }
                    } else {
                        // For other adapter types PlaybackReady changes nothing. The handler
                        // returns TransitionInfo(PAUSED) with no block, so playback stays paused.
                        TransitionInfo(state)
                    }
                    else -> null
                }
            // STOPPING waits for the player to confirm the stop. PlaybackIdle, PlaybackError and
            // PlayerDisposed lead to IDLE, and player-side play or pause events can still move
            // playback back to STARTED or PAUSED.
            STOPPING -> when (event) {
                PlaybackEnded ->
                    TransitionInfo(LOADED) {
                        logger.trace { "Playback Ending - End of Source" }
                    }
                PlaybackIdle ->
                    TransitionInfo(IDLE) {
                        logger.trace { "Playback Stopped" }
                        // Stopping completes here: the adapter is disposed and the machine returns
                        // to IDLE, where Load or Play can start again.
                        context.playerAdapter.dispose()
                    }
                is PlaybackError ->
                    TransitionInfo(IDLE) {
                        logger.trace { "Playback Error ${event.error}" }
                        // An error during stopping still ends in IDLE. The adapter is disposed,
                        // and listeners hear about the error.
                        context.playerAdapter.dispose()
                        context.listeners.forEach { listener ->
                            listener.get()?.onError((event).error)
                        }
                    }
                RawPlayerEvent.Play -> TransitionInfo(STARTED) {
                    // The player reported playing while a stop was pending, so playback returns to
                    // STARTED without calling play().
                    logger.trace { "Playback Started Externally" }
                    if (context.playerAdapter is ExoPlayerAdapter) {
                        (context.playerAdapter as ExoPlayerAdapter).isPlaybackPaused = false
                    }
                }
                RawPlayerEvent.Pause ->
                    TransitionInfo(PAUSED) {
                        // The player reported a pause while a stop was pending, so playback
                        // returns to PAUSED and the ExoPlayerAdapter flag is set.
                        logger.trace { "Playback Paused Externally" }
                        if (context.playerAdapter is ExoPlayerAdapter) {
                            (context.playerAdapter as ExoPlayerAdapter).isPlaybackPaused = true
                        }
                    }
                PlayerEvent.PlaybackEvent.PlayerDisposed -> {
                    // The adapter has already been disposed, so dispose() is not called again
                    // here.
                    TransitionInfo(IDLE) {
                        logger.trace { "Playback Disposed" }
                    }
                }
                else -> null
            }

        }
    }

/**
 * A two-state toggle that follows PlaybackBufferingStart and PlaybackBufferingEnd. A repeated
 * start while ACTIVE, or an end while INACTIVE, returns null.
 */
private val bufferingTransitionHandler =
    { context: PlayerContext, state: BufferingState, event: PlaybackEvent ->
        val logger = context.logger
        logger.trace { "Buffering transition handler" }
        logger.trace { "State: $state" }
        logger.trace { "Event: $event" }
        when (state) {
            INACTIVE ->
                when (event) {
                    PlaybackBufferingStart ->
                        TransitionInfo(ACTIVE) {
                            logger.trace { "Started Buffering" }
                        }
                    else -> null
                }
            ACTIVE ->
                when (event) {
                    PlaybackBufferingEnd ->
                        TransitionInfo(INACTIVE) {
                            logger.trace { "Stopped Buffering" }
                        }
                    else -> null
                }

        }
    }

/**
 * Built the same way as the buffering toggle, but driven by PlaybackSeekStart and PlaybackSeekEnd.
 * Events that do not match the current state return null.
 */
private val seekingTransitionHandler =
    { context: PlayerContext, state: SeekingState, event: PlaybackEvent ->
        val logger = context.logger
        logger.trace { "Seek transition handler" }
        logger.trace { "State: $state" }
        logger.trace { "Event: $event" }
        when (state) {
            SeekingState.INACTIVE ->
                when (event) {
                    PlaybackEvent.PlaybackSeekStart ->
                        TransitionInfo(SeekingState.ACTIVE) {
                            logger.trace { "Started Seeking" }
                        }
                    else -> null
                }
            SeekingState.ACTIVE ->
                when (event) {
                    PlaybackEvent.PlaybackSeekEnd ->
                        TransitionInfo(SeekingState.INACTIVE) {
                            logger.trace { "Stopped Seeking" }
                        }
                    else -> null
                }

        }
    }

/**
 * Unlike the handler branches, this function runs its side effects as soon as the handler is
 * evaluated, not inside a TransitionInfo block, and the returned TransitionInfo has no block.
 * Example: Pause during LOADING sets the flag; at PlaybackRenderStart this calls pause(), clears
 * the flag and returns PAUSED. Without that earlier Pause it returns STARTED.
 */
private fun transitionToPausedOrStartedState(
    context: PlayerContext,
    corePlayerLogger: Logger
) = if (context.isPlaybackPauseRequired) {
    corePlayerLogger.trace { "Pausing the playback since we received a signal to pause while on $LOADING state" }
    context.playerAdapter.pause()
    // Clearing the flag stops a later render start or RawPlayerEvent.Play from pausing again.
    context.isPlaybackPauseRequired = false
    TransitionInfo(PAUSED)
} else {
    corePlayerLogger.trace { "Playback started" }
    TransitionInfo(STARTED)
}

/**
 * Builds one state machine over the shared context, with the PLAYBACK, BUFFERING and SEEKING
 * sub-machines, each starting inactive or IDLE. The same context object, with its flags and
 * adapter, is seen by every handler.
 */
internal fun playerStateMachine(context: PlayerContext): StateMachine<PlayerContext, PlayerState, PlayerEvent> {
    return StateMachine.create(
        context,
        PlayerState::class,
        PlayerEvent::class,
        PlayerState.values()
    ) {
        // The playback sub-machine takes the full PlayerEvent type, so user, raw player and
        // playback events all reach playbackTransitionHandler.
        subMachine(
            PlaybackState.values(),
            PlaybackState::class,
            PlayerEvent::class,
            PLAYBACK
        ) {
            initial(IDLE)
            transitionHandler(playbackTransitionHandler)
        }

        // The buffering sub-machine is declared with PlaybackEvent as its event type, matching its
        // handler's parameter.
        subMachine(
            BufferingState.values(),
            BufferingState::class,
            PlayerEvent.PlaybackEvent::class,
            BUFFERING
        ) {
            initial(BufferingState.INACTIVE)
            transitionHandler(bufferingTransitionHandler)
        }

        // The seeking sub-machine is declared with PlaybackEvent as its event type and starts in
        // SeekingState.INACTIVE.
        subMachine(
            SeekingState.values(),
            SeekingState::class,
            PlayerEvent.PlaybackEvent::class,
            SEEKING
        ) {
            initial(SeekingState.INACTIVE)
            transitionHandler(seekingTransitionHandler)
        }
    }
}
