/*
 * Implements Player entirely in memory: nothing plays, and the test sets the state and position
 * through moveTo. moveTo stores them and then calls onStateChange on every registered listener,
 * passing the new state with the fixed inactive buffering and seeking states. load, play and abort
 * all go through moveTo, and abort also records its error in aborts. The other members hold fixed
 * or freely writable values, except playerAdapter and captionSettingsSelector, which throw
 * UnsupportedOperationException when read.
 */
package com.ixletor.vstb7.player

import android.widget.FrameLayout
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.ResizeMode
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.text.CaptionSettingsSelector
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Test-side player for the services that ride on a ComposablePlayer (bookmarks, heartbeat, stream
 * concurrency): the test moves its state and position, and it tells its listeners as a player does.
 */
class ScriptedPlayer(override val isLive: Boolean = false) : Player {
    /**
     * Copy-on-write, so moveTo iterates a snapshot. A listener that adds or removes listeners
     * during a notification neither fails the loop nor changes who is told this time.
     */
    private val listeners = CopyOnWriteArrayList<Player.Listener>()
    /**
     * Holds every error passed to abort, in call order, for tests to assert on.
     */
    val aborts = CopyOnWriteArrayList<Error>()

    override var playbackState = PlaybackState.IDLE
    override var currentTimeInWindowMs = 0L
    override var currentWindowDurationMs = 0L

    /** Moves to [state] at [positionMs] and tells the listeners. */
    fun moveTo(state: PlaybackState, positionMs: Long = currentTimeInWindowMs) {
        // State and position are set before any listener runs, so a listener that reads
        // playbackState or currentTimeInWindowMs sees the new values.
        playbackState = state
        currentTimeInWindowMs = positionMs
        listeners.forEach { it.onStateChange(state, bufferingState, seekingState) }
    }

    override fun addListener(listener: Player.Listener) { listeners += listener }
    override fun removeListener(listener: Player.Listener) { listeners -= listener }
    /**
     * load reports only LOADING. The player never reaches LOADED unless the test calls moveTo
     * itself.
     */
    override fun load() = moveTo(PlaybackState.LOADING)
    override fun play() = moveTo(PlaybackState.STARTED)
    /**
     * The error is recorded before IDLE is reported, so a listener reacting to IDLE already finds
     * it in aborts.
     */
    override fun abort(error: Error) { aborts += error; moveTo(PlaybackState.IDLE) }

    override val bufferingState = BufferingState.INACTIVE
    override val seekingState = SeekingState.INACTIVE
    override val playbackProperties = PlaybackProperties()
    override val streamInformation: StreamInformation? = null
    override val playerAdapter: PlayerAdapter get() = throw UnsupportedOperationException()
    override var drmDelegate: DRMDelegate? = null
    override val rawPlayer: Any? = null
    override val playerView: FrameLayout? = null
    override val contentURL = "http://127.0.0.1/none"
    override var audioVolume = 1f
    override var audioVolumeMuted = false
    override val deviceAudioMaxVolume = 15
    override var deviceAudioVolume = 7
    override var playbackRateFactor = 1f
    override var resizeMode = ResizeMode.FIT
    override val captionSettingsSelector: CaptionSettingsSelector get() = throw UnsupportedOperationException()
    override var subtitleBottomMarginPosition = 0
    override val subtitleView: FrameLayout? = null
    override val isPlayingAd = false
    override var preferredAudioMimeTypes: Array<String>? = null
    override var preferredVideoMimeTypes: Array<String>? = null
    /**
     * Epoch time and live-edge offset stay 0 even when isLive is true.
     */
    override val currentEpochTimeMs = 0L
    override val currentOffsetFromLiveEdgeMs = 0L
    override fun availableMimeType(type: TrackVariantInfo.Type): Array<String> = emptyArray()
}
