/*
 * Wraps another Player and forwards almost every call to it unchanged, adding three lists of
 * suspend steps that run on an IO coroutine scope: pre-load steps when loading starts,
 * state-change steps on every state callback, and heartbeat steps on every progress update.
 * Calling load or play from a fresh state registers the private StageWiseTriggerHandler on the
 * wrapped player and launches the pre-load steps. The handler then launches the other two lists
 * from the wrapped player's callbacks. When the wrapped player reports IDLE, the handler clears
 * the load flag and unregisters itself, so the next load or play registers it again and reruns the
 * pre-load steps.
 */
package com.ixletor.vstb7.player.internal

import android.graphics.Bitmap
import android.widget.FrameLayout

import androidx.media3.common.MediaMetadata

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.player.MediaPlaylistItem
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.event.Action
import com.ixletor.vstb7.player.event.StreamTimelineEvent
import com.ixletor.vstb7.player.event.StreamTimelineMetadata
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.ResizeMode
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.text.CaptionSettingsSelector

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Apart from load, play and the three add-step methods, each override below passes its arguments
 * straight to player and returns its result, with no extra logic.
 */
class CompositePlayer(private val player: Player) : Player, ComposablePlayer {

    /**
     * Copy-on-write lists let a step be added while a coroutine on an IO thread is iterating with
     * forEach. The loop works on a snapshot, so a step added mid-run waits for the next trigger.
     * Duplicates are kept, so adding the same lambda twice runs it twice.
     */
    private val preLoadTriggers = CopyOnWriteArrayList<suspend (Player) -> Any?>()
    private val stateChangeTriggers = CopyOnWriteArrayList<suspend (Player) -> Any?>()
    private val heartbeatTriggers = CopyOnWriteArrayList<suspend (Player) -> Any?>()

    /**
     * Stops a second load or play from registering the handler twice or rerunning the pre-load
     * steps. It is set after the first call succeeds, and the handler resets it to false when the
     * wrapped player reports IDLE.
     */
    private var isLoadStarted = false

    /**
     * A single instance is kept so that removeListener in dismantleListenersOnStop gets the same
     * object that setupListenersOnLoad added.
     */
    private val stageWisePipelineHandler = StageWiseTriggerHandler(this)

    /**
     * With SupervisorJob, a step that throws ends only the coroutine it runs in. Later steps in
     * that same launch are skipped, but other launched runs and the scope itself carry on.
     */
    private var internalCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Recreates the scope once it has been cancelled
    private val coroutineScope: CoroutineScope
        get() {
            // After dismantleListenersOnStop(true) cancels the scope, isActive is false, and a
            // coroutine launched on it would be cancelled before it runs. A fresh scope is built
            // here instead, so every later launch goes through the getter.
            return if (!internalCoroutineScope.isActive) {
                internalCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
                internalCoroutineScope
            } else {
                internalCoroutineScope
            }
        }

    /**
     * Steps run in the order they were added. Each list is read again at each trigger, so a step
     * can be added before or after load.
     */
    override fun addPreLoadStep(step: suspend (Player) -> Unit) {
        preLoadTriggers.add(step)
    }

    override fun addStateChangeStep(step: suspend (Player) -> Unit) {
        stateChangeTriggers.add(step)
    }

    override fun addHeartBeatStep(step: suspend (Player) -> Unit) {
        heartbeatTriggers.add(step)
    }

    override val composedPlayer: Player
        get() = player

    /**
     * The handler is registered before player.load, so state changes caused by loading reach the
     * state-change steps. The pre-load steps are only launched, not awaited, so player.load may
     * run before they finish. Repeat calls do nothing until the wrapped player reports IDLE.
     */
    override fun load() {
        if (!isLoadStarted) {
            setupListenersOnLoad()
            player.load()
            isLoadStarted = true
        }
    }

    /**
     * Only two cases act. IDLE with no load started registers the listeners and calls player.play,
     * not player.load. LOADED or PAUSED forwards play. For example, calling load and then play
     * while the state is still IDLE does nothing the second time, because isLoadStarted is already
     * true. Every other state ignores the call.
     */
    override fun play() {
        when (player.playbackState) {
           PlaybackState.IDLE -> {
               if (!isLoadStarted) {
                   setupListenersOnLoad()
                   player.play()
                   isLoadStarted = true
               }
           }
           PlaybackState.LOADED, PlaybackState.PAUSED -> {
               player.play()
           }
           else -> {}
        }

    }

    /**
     * All pre-load steps run one after another inside one coroutine, each given this wrapper
     * rather than the inner player. Adding the listener is not held back until they finish.
     */
    private fun setupListenersOnLoad() {
        coroutineScope.launch {
            preLoadTriggers.forEach { preLoadStep -> preLoadStep(this@CompositePlayer) }
        }
        player.addListener(stageWisePipelineHandler)
    }

    /**
     * The listener is removed first so no more callbacks launch steps. With cancelTasks true,
     * running step coroutines are also cancelled, and the getter makes a new scope on its next
     * use.
     */
    private fun dismantleListenersOnStop(cancelTasks: Boolean = false) {
        player.removeListener(stageWisePipelineHandler)
        if (cancelTasks) {
            coroutineScope.cancel()
        }
    }

    override fun abort(error: Error) {
        player.abort(error)
    }

    override fun activeTrackVariant(type: TrackVariantInfo.Type): TrackVariantInfo {
        return player.activeTrackVariant(type)
    }

    override fun addAuxiliaryListener(listener: Player.AuxiliaryListener) {
        player.addAuxiliaryListener(listener)
    }

    override fun addListener(listener: Player.Listener) {
        player.addListener(listener)
    }

    override fun addMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        player.addMediaPlaylistItem(mediaPlaylistItem)
    }

    override fun addMediaPlaylistItemAt(index: Int, mediaPlaylistItem: MediaPlaylistItem) {
        player.addMediaPlaylistItemAt(index, mediaPlaylistItem)
    }

    override fun addMediaPlaylistItems(mediaPlaylistItems: List<MediaPlaylistItem>) {
        player.addMediaPlaylistItems(mediaPlaylistItems)
    }

    override fun addMediaPlaylistItemsAt(index: Int, mediaPlaylistItems: List<MediaPlaylistItem>) {
        player.addMediaPlaylistItemsAt(index, mediaPlaylistItems)
    }

    override fun availableMimeType(type: TrackVariantInfo.Type): Array<String> {
        return player.availableMimeType(type)
    }

    override fun availableTrackVariants(type: TrackVariantInfo.Type): Array<TrackVariantInfo> {
        return player.availableTrackVariants(type)
    }

    override fun clearMediaPlaylist() {
        player.clearMediaPlaylist()
    }

    override fun getAllMediaPlaylistItems(): List<MediaPlaylistItem>? {
        return player.getAllMediaPlaylistItems()
    }

    override var audioVolume: Float
        get() = player.audioVolume
        set(volume) {
            player.audioVolume = volume
        }

    override var audioVolumeMuted: Boolean
        get() = player.audioVolumeMuted
        set(muted) {
            player.audioVolumeMuted = muted
        }

    override fun getAvailableAudioLanguages(): List<String> {
        return player.getAvailableAudioLanguages()
    }

    override fun getAvailableSubtitleLanguages(): List<String> {
        return player.getAvailableSubtitleLanguages()
    }

    override val bufferingState: BufferingState
        get() = player.bufferingState

    override val captionSettingsSelector: CaptionSettingsSelector
        get() = player.captionSettingsSelector

    override val contentURL: String?
        get() = player.contentURL

    override val currentEpochTimeMs: Long
        get() = player.currentEpochTimeMs

    override fun getCurrentMediaPlaylistItem(): MediaPlaylistItem? {
        return player.getCurrentMediaPlaylistItem()
    }

    override fun getCurrentMediaPlaylistItemIndex(): Int {
        return player.getCurrentMediaPlaylistItemIndex()
    }

    override val currentOffsetFromLiveEdgeMs: Long
        get() = player.currentOffsetFromLiveEdgeMs

    override val currentTimeInWindowMs: Long
        get() = player.currentTimeInWindowMs

    override val currentWindowDurationMs: Long
        get() = player.currentWindowDurationMs

    override val deviceAudioMaxVolume: Int
        @Throws(InterruptedException::class)
        get() = player.deviceAudioMaxVolume

    override var deviceAudioVolume: Int
        @Throws(InterruptedException::class)
        get() = player.deviceAudioVolume
        set(volume) {
            player.deviceAudioVolume = volume
        }

    override var drmDelegate: DRMDelegate?
        get() = player.drmDelegate
        set(delegate) {
            player.drmDelegate = delegate
        }

    override fun getMaxSupportedSecuredDecoderInstances(
        mimeType: String,
        tunnelingMode: Boolean
    ): Int {
        return player.getMaxSupportedSecuredDecoderInstances(mimeType, tunnelingMode)
    }

    override fun getMediaPlaylistItemAt(index: Int): MediaPlaylistItem? {
        return player.getMediaPlaylistItemAt(index)
    }

    override fun getMediaPlaylistItemCount(): Int {
        return player.getMediaPlaylistItemCount()
    }

    override fun getNextMediaPlaylistItemIndex(): Int {
        return player.getNextMediaPlaylistItemIndex()
    }

    override val playbackProperties: PlaybackProperties
        get() = player.playbackProperties

    /**
     * Reading can throw InterruptedException from the wrapped player; writing forwards the rate
     * with no range check here.
     */
    override var playbackRateFactor: Float
        @Throws(InterruptedException::class)
        get() = player.playbackRateFactor
        set(rate) {
            player.playbackRateFactor = rate
        }

    override val playbackState: PlaybackState
        get() = player.playbackState

    override val playerAdapter: PlayerAdapter
        get() = player.playerAdapter

    override val playerView: FrameLayout?
        get() = player.playerView

    override var preferredAudioMimeTypes: Array<String>?
        get() = player.preferredAudioMimeTypes
        set(mimeTypes) {
            player.preferredAudioMimeTypes = mimeTypes
        }

    override var preferredVideoMimeTypes: Array<String>?
        get() = player.preferredVideoMimeTypes
        set(mimeTypes) {
            player.preferredVideoMimeTypes = mimeTypes
        }

    override fun getPreviousMediaPlaylistItemIndex(): Int {
        return player.getPreviousMediaPlaylistItemIndex()
    }

    override val rawPlayer: Any?
        get() = player.rawPlayer

    override var resizeMode: ResizeMode
        get() = player.resizeMode
        set(mode) {
            player.resizeMode = mode
        }

    override val seekingState: SeekingState
        get() = player.seekingState

    override val streamInformation: StreamInformation?
        get() = player.streamInformation

    override var subtitleBottomMarginPosition: Int
        get() = player.subtitleBottomMarginPosition
        set(verticalPositionPercentage) {
            player.subtitleBottomMarginPosition = verticalPositionPercentage
        }

    override val subtitleView: FrameLayout?
        get() = player.subtitleView

    /**
     * Suspends for as long as the wrapped player's getThumbnail does; the Bitmap, or null, reaches
     * thumbnailHandler from that call, not from this class.
     */
    override suspend fun getThumbnail(
        positionMs: Long,
        thumbnailHandler: (Bitmap?) -> Unit
    ) {
        return player.getThumbnail(positionMs, thumbnailHandler)
    }

    override fun getThumbnailUrl(positionMs: Long): String? {
        return player.getThumbnailUrl(positionMs)
    }

    override fun hasNextMediaPlaylistItem(): Boolean {
        return player.hasNextMediaPlaylistItem()
    }

    override fun hasPreviousMediaPlaylistItem(): Boolean {
        return player.hasPreviousMediaPlaylistItem()
    }

    override val isLive: Boolean
        get() = player.isLive

    override val isPlayingAd: Boolean
        get() = player.isPlayingAd

    override fun moveMediaPlaylistItem(currentIndex: Int, newIndex: Int) {
        return player.moveMediaPlaylistItem(currentIndex, newIndex)
    }

    override fun pause() {
        player.pause()
    }

    override fun removeAuxiliaryListener(listener: Player.AuxiliaryListener) {
        player.removeAuxiliaryListener(listener)
    }

    override fun removeListener(listener: Player.Listener) {
        player.removeListener(listener)
    }

    override fun removeMediaPlaylistItem(index: Int) {
        player.removeMediaPlaylistItem(index)
    }

    override fun removeMediaPlaylistItems(fromIndex: Int, toIndex: Int) {
        player.removeMediaPlaylistItems(fromIndex, toIndex)
    }

    override fun replaceMediaPlaylistItem(index: Int, mediaPlaylistItem: MediaPlaylistItem) {
        player.replaceMediaPlaylistItem(index, mediaPlaylistItem)
    }

    /**
     * seekPreference may be null and is passed on as it is; no seek steps are triggered here.
     */
    override fun seek(seekPoint: Long, seekPreference: SeekPreference?) {
        player.seek(seekPoint, seekPreference)
    }

    override fun seekBack() {
        player.seekBack()
    }

    override fun seekForward() {
        player.seekForward()
    }

    override fun seekTo(mediaItemIndex: Int, positionMs: Long) {
        player.seekTo(mediaItemIndex, positionMs)
    }

    override fun seekToLiveEdge() {
        player.seekToLiveEdge()
    }

    override fun seekToNextMediaPlaylistItem() {
        player.seekToNextMediaPlaylistItem()
    }

    override fun seekToPreviousMediaPlaylistItem() {
        player.seekToPreviousMediaPlaylistItem()
    }

    override fun send(
        streamTimelineEvent: StreamTimelineEvent,
        suggestedAction: Action,
        streamTimelineMetadata: StreamTimelineMetadata?
    ) {
        player.send(streamTimelineEvent, suggestedAction, streamTimelineMetadata)
    }

    override fun setCurrentPlayingIndex(index: Int) {
        player.setCurrentPlayingIndex(index)
    }

    override fun setMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        player.setMediaPlaylistItem(mediaPlaylistItem)
    }

    override fun setPreferredAudioLanguage(languageCode: String) {
        player.setPreferredAudioLanguage(languageCode)
    }

    override fun setPreferredBitrateThresholds(maxBitrate: Int, minBitrate: Int) {
        player.setPreferredBitrateThresholds(maxBitrate, minBitrate)
    }

    override fun setPreferredMimeTypes(type: TrackVariantInfo.Type, preferredMimeTypes: Array<String>) {
        player.setPreferredMimeTypes(type, preferredMimeTypes)
    }

    /**
     * Kept only to satisfy the interface. It forwards like the newer setPreferredBitrateThresholds
     * but takes a single peak value per track type.
     */
    @Deprecated("Replaced with setPreferredBitrateThresholds")
    override fun setPreferredPeakBitrateThreshold(type: TrackVariantInfo.Type, peakBitrate: Int) {
        player.setPreferredPeakBitrateThreshold(type, peakBitrate)
    }

    override fun setPreferredSubtitleLanguage(languageCode: String) {
        player.setPreferredSubtitleLanguage(languageCode)
    }

    override fun setPreferredTrackVariant(
        type: TrackVariantInfo.Type,
        variantInfo: TrackVariantInfo
    ) {
        player.setPreferredTrackVariant(type, variantInfo)
    }

    override fun setRepeatMode(enableRepeatMode: Boolean, repeatTimeline: Boolean) {
        player.setRepeatMode(enableRepeatMode, repeatTimeline)
    }

    override fun setShuffleMode(
        enableShuffleMode: Boolean,
        shuffledIndices: IntArray?,
        randomSeed: Long?
    ) {
        player.setShuffleMode(enableShuffleMode, shuffledIndices, randomSeed)
    }

    /**
     * stop only forwards. Any IDLE state it leads to resets the load flag through the handler's
     * onStateChange, not here.
     */
    override fun stop() {
        player.stop()
    }

    override fun updateMediaMetadata(mediaMetadata: MediaMetadata) {
        player.updateMediaMetadata(mediaMetadata)
    }

    /**
     * Holds the CompositePlayer through a WeakReference, so the listener registered on the wrapped
     * player does not keep the wrapper alive. Once the wrapper is collected, both callbacks do
     * nothing.
     */
    private class StageWiseTriggerHandler(compositePlayer: CompositePlayer) : Player.Listener {

        private val weakCompositePlayer = WeakReference(compositePlayer)

        private fun getCompositePlayer(): CompositePlayer? {
            return weakCompositePlayer.get()
        }

        override fun onStateChange(
            playbackState: PlaybackState,
            bufferingState: BufferingState,
            seekingState: SeekingState
        ) {
            // Inside apply, this is the CompositePlayer, and the nested class can reach its
            // private lists and flag. The state-change steps are launched before the IDLE check,
            // and dismantling with false does not cancel them, so they still run for the IDLE
            // transition.
            getCompositePlayer()?.apply {
                coroutineScope.launch {
                    stateChangeTriggers.forEach { stateChangeStep ->
                        stateChangeStep(this@apply)
                    }
                }
                // Resetting the flag and removing the listener means the next load or play from
                // IDLE registers the handler again and reruns the pre-load steps. This happens for
                // any IDLE report, whether or not stop was called through this wrapper.
                if (playbackState == PlaybackState.IDLE) {
                    isLoadStarted = false
                    dismantleListenersOnStop(false)
                }
            }
        }

        override fun onProgressUpdate(
            currentTimeInWindowMs: Long,
            currentWindowDurationMs: Long
        ) {
            // Each progress update launches its own coroutine, and nothing waits for the one
            // before. If the heartbeat steps take longer than the gap between updates, several
            // runs overlap on IO threads.
            getCompositePlayer()?.apply {
                coroutineScope.launch {
                    heartbeatTriggers.forEach { heartbeatStep ->
                        heartbeatStep(this@apply)
                    }
                }
            }
        }
    }
}
