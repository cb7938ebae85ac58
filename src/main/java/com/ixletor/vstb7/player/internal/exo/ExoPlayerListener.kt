/*
 * Receives ExoPlayer's Player.Listener callbacks, logs each one and turns the relevant ones into
 * calls on the owning ExoPlayerAdapter, auxiliary events on the PlayerAdapter.Listener, or raw
 * play/pause events sent to a CorePlayer. Adapter handlers are reached through a weak reference
 * and are skipped once it yields null, while listener events and CorePlayer sends use the
 * references held directly. The only mutable state is the flag that decides whether play/pause
 * changes are forwarded. Loading, repeat, shuffle, seek-increment and isPlaying callbacks only
 * log.
 */
package com.ixletor.vstb7.player.internal.exo

import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks

import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.internal.CorePlayer
import com.ixletor.vstb7.player.internal.PlayerEvent

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlin.Pair

/**
 * This class is part of ExoPlayerAdapter class and it is responsible for propagating
 * all the events related to ExoPlayer.
 *
 */
internal class ExoPlayerListener(private val exoPlayerAdapter: ExoPlayerAdapter, private val exoLogger: Logger, private val listener: PlayerAdapter.Listener) :
    Player.Listener {

    /**
     * Read by every adapter-bound callback; once get() returns null, that callback's forwarding is
     * skipped without any error.
     */
    private val exoAdapterWeakRef: WeakReference<ExoPlayerAdapter>

    init {
        exoAdapterWeakRef = WeakReference(exoPlayerAdapter)
    }

    /**
     * When false, onPlayWhenReadyChanged logs and returns before sending any Play or Pause event;
     * no other callback reads this flag.
     */
    internal var supportMediaSessionPlaybackActions: Boolean = true

    /**
     * Flattens the ad group times of every period, in period order and then group order, into one
     * millisecond list; duplicates are kept, and a timeline with no ad groups still passes an
     * empty list to the adapter.
     */
    override fun onTimelineChanged(timeline: Timeline, @Player.TimelineChangeReason reason: Int) {

        exoLogger.trace { "Timeline was Changed for reason: $reason" }
        val releaseCuePoints = ArrayList<Long>()
        for (i in 0 until timeline.periodCount) {
            // A fresh Period is filled for each index, so no holder object is reused between
            // iterations.
            timeline.getPeriod(i, Timeline.Period()).let {
                for ( j in 0 until it.adGroupCount) {
                    val adGroupTimeUs = it.getAdGroupTimeUs(j)
                    // The conversion truncates, so 5_000_500 µs becomes 5000 ms. A post-roll
                    // group, which ExoPlayer marks with C.TIME_END_OF_SOURCE (Long.MIN_VALUE),
                    // converts to a large negative number and so takes the negative branch.
                    val cuePoint = TimeUnit.MICROSECONDS.toMillis(adGroupTimeUs)
                    // If cue point is negative, replace with "-1".
                    if (cuePoint < 0) {
                        releaseCuePoints.add(-1L)
                    } else {
                        releaseCuePoints.add(cuePoint)
                    }
                }
            }
        }
        exoAdapterWeakRef.get()?.handleCuePoints(releaseCuePoints)
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, @Player.MediaItemTransitionReason reason: Int) {

        exoLogger.trace { "Media Item Transitioned for reason: $reason" }
        exoAdapterWeakRef.get()?.handleMediaItemTransition(mediaItem, reason)
    }

    override fun onTracksChanged(tracks: Tracks) {

        // Calls with empty tracks are ignored.
        exoLogger.trace { "Tracks were Changed" }
        if (tracks.isEmpty) return

        // The listener hears about the change before the adapter refreshes its own track state,
        // and it hears about it even when the adapter reference has been cleared.
        listener.onAuxiliaryEvent(PlayerAdapter.EV_AUX_TRACK_AVAILABILITY_CHANGED)
        exoAdapterWeakRef.get()?.onTracksChanged()
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        exoLogger.info { "Is Loading Changed? $isLoading" }
    }

    override fun onPlaybackStateChanged(@Player.State state: Int) {
        exoLogger.info { "Playback State was Changed to State: $state" }
        exoAdapterWeakRef.get()?.handleExoPlaybackStateChanged(state)
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, @Player.PlayWhenReadyChangeReason reason: Int) {
        exoLogger.info { "Play When Ready was Changed? $playWhenReady, reason: $reason" }
        if (this.supportMediaSessionPlaybackActions.not()) {
            return
        }
        when (playWhenReady) {
            true -> { // "Pause" available.
                when (reason) {
                    // Only a user request produces a Play event; remote and end-of-item changes
                    // are just logged. The cast assumes the adapter's listener is a CorePlayer and
                    // throws ClassCastException if it is not.
                    Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST -> {
                        exoLogger.trace { "playback started because of user request" }
                        (exoPlayerAdapter.listener as CorePlayer).send(PlayerEvent.RawPlayerEvent.Play)
                    }
                    Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE -> exoLogger.trace { "playback started on remote device" }
                    Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM -> exoLogger.trace { "end of playback" }
                    else -> {
                        exoLogger.info { "Play When Ready was changed, reason: $reason" }
                    }

                }
            }
            false -> { // "Play" available.
                when (reason) {
                    // A user request, audio focus loss and noisy audio each send the same Pause
                    // event, so the receiver cannot tell which of them caused it; every other
                    // reason only logs.
                    Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST -> {
                        exoLogger.trace { "playback paused because of user request" }
                        (exoPlayerAdapter.listener as CorePlayer).send(PlayerEvent.RawPlayerEvent.Pause)
                    }
                    Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS -> {
                        exoLogger.error { "Playback paused because audio focus is lost" }
                        (exoPlayerAdapter.listener as CorePlayer).send(PlayerEvent.RawPlayerEvent.Pause)
                    }
                    Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY -> {
                        exoLogger.error { "Playback paused because of audio becoming too noisy" }
                        (exoPlayerAdapter.listener as CorePlayer).send(PlayerEvent.RawPlayerEvent.Pause)
                    }
                    Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE -> exoLogger.trace { "playback paused on remote device" }
                    Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM -> exoLogger.trace { "end of playback" }
                    Player.PLAY_WHEN_READY_CHANGE_REASON_SUPPRESSED_TOO_LONG -> exoLogger.trace { "Playback has been paused because playback has been suppressed too long" }
                    else -> {
                        //Do Nothing
                    }
                }
            }
        }

    }

    override fun onRepeatModeChanged(@Player.RepeatMode repeatMode: Int) {
        exoLogger.trace { "Repeat Mode was Changed" }
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        exoLogger.trace { "Shuffle Mode Enabled was Changed" }
    }

    override fun onPlayerError(error: PlaybackException) {
        exoLogger.warn { "Player Error : $error" }
        // The error is logged at warn level and then handed over unchanged, so any recovery or
        // reporting is up to the adapter.
        exoAdapterWeakRef.get()?.handleExoPlayerError(error)
    }

    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, @Player.DiscontinuityReason reason: Int) {
        exoLogger.trace { "Position Discontinuity: oldPosition $oldPosition newPosition $newPosition reason $reason" }

        // Only seek discontinuities reach the adapter; auto transitions, removals and every other
        // reason are logged and then dropped.
        when (reason) {
            Player.DISCONTINUITY_REASON_SEEK -> {
                exoAdapterWeakRef.get()?.handleSeekProcessed()
            }
        }
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        exoLogger.trace { "Playback Parameters were Changed: $playbackParameters" }
        // Speed and pitch are sent as a Pair of floats; for example, double speed at normal pitch
        // sends Pair(2.0f, 1.0f).
        listener.onAuxiliaryEvent(PlayerAdapter.EV_AUX_RATE_CHANGED, Pair(playbackParameters.speed, playbackParameters.pitch))
    }

    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {
        exoLogger.trace { "Seek Back Increment was Changed: $seekBackIncrementMs" }
    }

    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {
        exoLogger.trace { "Seek Forward Increment was Changed: $seekForwardIncrementMs" }
    }

    override fun onPlaybackSuppressionReasonChanged(@Player.PlaybackSuppressionReason reason: Int) {
        exoLogger.trace { "Playback Suppression Reason was Changed: reason $reason" }
        // The raw suppression reason int is passed through without being mapped to anything else.
        exoAdapterWeakRef.get()?.handleSuppressionReasonChanged(reason)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        exoLogger.trace { "Is Playing Changed? $isPlaying" }
    }

}
