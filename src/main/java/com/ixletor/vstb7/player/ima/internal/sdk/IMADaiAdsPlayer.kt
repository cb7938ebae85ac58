package com.ixletor.vstb7.player.ima.internal.sdk

import android.graphics.Bitmap
import android.widget.FrameLayout
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.MediaPlaylistItem
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdComposedPlayer
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.AdInsertionType
import com.ixletor.vstb7.player.ad.AdTrackingEvent
import com.ixletor.vstb7.player.ad.cuepoint.policy.DefaultAdCuePointPlaybackPolicyHandler
import com.ixletor.vstb7.player.ad.om.OpenMeasurementEventObserver
import com.ixletor.vstb7.player.ad.util.findAdBreakDurationsPriorTo
import com.ixletor.vstb7.player.ad.util.findAdBreakDurationsPriorToPlayheadPosition
import com.ixletor.vstb7.player.ad.util.findAllAdBreaksDuration
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.event.Action
import com.ixletor.vstb7.player.event.StreamTimelineEvent
import com.ixletor.vstb7.player.event.StreamTimelineMetadata
import com.ixletor.vstb7.player.ima.IMAPlayer
import com.ixletor.vstb7.player.info.playback.FrameType
import com.ixletor.vstb7.player.info.playback.MetaTag
import com.ixletor.vstb7.player.info.playback.MetaTagText
import com.ixletor.vstb7.player.info.playback.MetadataInformation
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.PlayerContext
import com.ixletor.vstb7.player.model.ResizeMode
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.text.CaptionSettingsSelector
import java.lang.ref.WeakReference

/**
 * Wraps the content player for SSAI streams. Most calls pass straight through, but positions are
 * reported on the ad-free timeline, and seeks go through the cue point policy handler when one is
 * supplied.
 */
@Suppress("DEPRECATION")
internal class IMADaiAdsPlayer(
    internal val contentPlayer: Player,
    private val adsRenderingView: FrameLayout,
    private val adEventListenerProxy: AdEventListenerProxy?,
    internal val adPlaybackPolicyHandler: DefaultAdCuePointPlaybackPolicyHandler?,
    private val logger: Logger
) : IMAPlayer, Player {

    /**
     * Provides a callback for type [AdsLoaderManager] to listen for stream events that occur during playback.
     *
     * Specifically, this callback handles:
     * - Live stream metadata, informing the `AdsLoaderManager` of user text received on the stream.
     * - Unhandled player callbacks, such as pause, resume, and finish, to allow the ad logic to respond accordingly.
     * - Ad replacement tag parameters, used by the ad logic during live stream playback.
     */
    private var streamEventListener: AdsLoaderManager.StreamEventListener? = null

    /**
     * This replaces any earlier listener. Until one is set, pause, resume, progress, volume and
     * metadata events are dropped.
     */
    internal fun setStreamEventListener(streamEventListener: AdsLoaderManager.StreamEventListener) {
        this.streamEventListener = streamEventListener
    }

    /**
     * The ID of an active SSAI live stream, or null if no live stream is active.
     */
    override var streamId: String? = null

    /**
     * Listener for IMA-specific ad events, such as ad start, completion, or errors.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    @Deprecated("Use registerAdListener/unregisterAdListener functions instead")
    override var adEventListener: AdEventListener? = null

    override var omEventObserver: OpenMeasurementEventObserver? = null

    /**
     * The current ad that is playing, or null if no ad is active.
     */
    private var activeAd: AdInfo? = null

    /**
     * The active ad is mirrored into the policy handler so both hold the same value. Passing null
     * clears it in both places.
     */
    internal fun setActiveAd(adInfo: AdInfo?) {
        activeAd = adInfo
        adPlaybackPolicyHandler?.setActiveAd(adInfo)
    }

    /**
     * The current ad break that is active, or null if no ad break is in progress.
     */
    private var activeAdBreak: AdBreakInfo? = null

    /**
     * Like setActiveAd, this keeps the policy handler's active break in step with this player's
     * own.
     */
    internal fun setActiveAdBreak(adBreakInfo: AdBreakInfo?) {
        activeAdBreak = adBreakInfo
        adPlaybackPolicyHandler?.setActiveAdBreak(adBreakInfo)
    }

    /**
     * Whether the player is playing the fallback URL instead of the SSAI stream.
     */
    private var isPlayingFallbackURL = false

    /**
     * When true, currentTimeInWindowMs and currentWindowDurationMs stop subtracting ad break
     * durations.
     */
    internal fun setIsPlayingFallbackURL(isPlayingFallbackURL: Boolean) {
        this.isPlayingFallbackURL = isPlayingFallbackURL
    }

    /**
     * The context of the player, indicating if it is playing ad.
     */
    internal var internalPlayerContext: PlayerContext = PlayerContext.MAIN

    /**
     * The player context of the ads.
     */
    override val playerContext: PlayerContext
        get() = internalPlayerContext

    /**
     * Ad insertion type for the player.
     */
    override val adInsertionType: AdInsertionType
        get() = AdInsertionType.SSAI

    /**
     * Registers an ad event listener to receive notifications about ad events, such as
     * ad break start, ad completion, and errors.
     *
     * If the stream failed to load, the listener is notified of the error instead of being registered.
     *
     * @param adListener The listener to be registered.
     */
    override fun registerAdListener(adListener: AdEventListener) {

        // If the stream has already failed to load, the listener gets that error immediately and
        // is not registered. When the proxy is null, the call does nothing at all.
        adEventListenerProxy?.streamLoadingError?.let { error ->
            adListener.onAdError(error)
        } ?: run {
            adEventListenerProxy?.registerAdListener(adListener)
        }
    }

    override fun unregisterAdListener(adListener: AdEventListener) {
        adEventListenerProxy?.unregisterAdListener(adListener)
    }

    /**
     * Returns a list of views related to rendering and displaying advertisements.
     */
    override val adPlayerViews: List<FrameLayout>
        get() = listOf(adsRenderingView)

    override val playerView: FrameLayout?
        get() = contentPlayer.playerView

    /**
     * The DRM delegate responsible for obtaining and managing a playback license for DRM-protected content.
     *
     * @see DRMDelegate
     */
    override var drmDelegate: DRMDelegate?
        get() = contentPlayer.drmDelegate
        set(value) {
            contentPlayer.drmDelegate = value
        }

    /**
     * The player adapter of the content player.
     */
    override val playerAdapter: PlayerAdapter
        get() = contentPlayer.playerAdapter

    /**
     * The current audio volume level of the player.
     */
    override var audioVolume: Float
        get() = contentPlayer.audioVolume
        set(value) {
            contentPlayer.audioVolume = value
        }

    /**
     * Returns the stream information.
     */
    override val streamInformation: StreamInformation?
        get() = contentPlayer.streamInformation

    /**
     * Indicates whether the player's audio is muted.
     */
    override var audioVolumeMuted: Boolean
        get() = contentPlayer.audioVolumeMuted
        set(value) {
            contentPlayer.audioVolumeMuted = value
        }

    override var deviceAudioVolume: Int
        @Throws(InterruptedException::class)
        get() = contentPlayer.deviceAudioVolume
        set(value) {
            contentPlayer.deviceAudioVolume = value
        }

    override val deviceAudioMaxVolume: Int
        @Throws(InterruptedException::class)
        get() = contentPlayer.deviceAudioMaxVolume

    /**
     * Returns the content URL.
     */
    override val contentURL: String?
        get() = contentPlayer.contentURL

    override var subtitleBottomMarginPosition: Int
        get() = contentPlayer.subtitleBottomMarginPosition
        set(value) {
            contentPlayer.subtitleBottomMarginPosition = value
        }

    /**
     * Returns the current playback state of the player.
     */
    override val playbackState: PlaybackState
        get() = contentPlayer.playbackState

    /**
     * Returns the current buffering state of the player.
     */
    override val bufferingState: BufferingState
        get() = contentPlayer.bufferingState

    override val seekingState: SeekingState
        get() = contentPlayer.seekingState


    /**
     * Reports the playhead on the ad-free content timeline by subtracting the durations of ad
     * breaks that lie before the stream playhead. For example, at stream position 90,000 ms with
     * one earlier 30,000 ms break, it returns 60,000. Fallback URL playback, or having no ad
     * breaks, leaves the position unchanged. The result is clamped to 0, so it is never negative.
     */
    override val currentTimeInWindowMs: Long
        get() {

            // adInsertionType always returns SSAI in this class, so the else branch is never
            // taken.
            val startTime = when (adInsertionType) {
                AdInsertionType.SSAI -> {
                    if (!this.isPlayingFallbackURL) {
                        if (adBreaks.isNotEmpty()) findAdBreakDurationsPriorToPlayheadPosition(
                            contentPlayer.currentTimeInWindowMs,
                            adBreaks.values.toList()
                        )
                        else 0L
                    } else 0L
                }

                else -> 0L
            }

            val computedTime = (contentPlayer.currentTimeInWindowMs - startTime)

            return if (computedTime >= 0L) {
                computedTime
            } else {
                0L
            }
        }


    /**
     * Current elapsed epoch time in milliseconds of the live stream being played.
     */
    override val currentEpochTimeMs: Long
        get() = contentPlayer.currentEpochTimeMs

    /**
     * Reports the window length minus the total duration of all known ad breaks. For example, a
     * 600,000 ms window with breaks totalling 60,000 gives 540,000. Unlike currentTimeInWindowMs,
     * this result is not clamped at 0.
     */
    override val currentWindowDurationMs: Long
        get() {
            val windowDurationMs = when (adInsertionType) {
                AdInsertionType.SSAI -> {
                    if (!this.isPlayingFallbackURL) {
                        if (adBreaks.isNotEmpty()) adBreaks.values.toList()
                            .let { findAllAdBreaksDuration(it) } else 0L
                    } else 0L
                }
                else -> 0L
            }

            return (contentPlayer.currentWindowDurationMs - windowDurationMs)
        }

    /**
     * Returns 0 before playback has started, after STOPPING or IDLE, and whenever the raw player
     * is not an ExoPlayer. For a live window, windowStartTimeMs is added to the position. Media3
     * reports that value in milliseconds since the epoch, or C.TIME_UNSET when it is unknown.
     */
    internal val currentPositionMs: Long
        get() {
            val rawPlayer = this.rawPlayer
            return if (rawPlayer is ExoPlayer) {
                val exoPlayer = rawPlayer as ExoPlayer
                if (playbackStarted) {
                    // With an empty timeline there is no window to read, so the raw position is
                    // returned as is.
                    if (exoPlayer.currentTimeline.isEmpty) {
                        return exoPlayer.currentPosition
                    }
                    val currentWindow: Timeline.Window = Timeline.Window()
                    exoPlayer.currentTimeline.getWindow(
                        exoPlayer.currentMediaItemIndex,
                        currentWindow
                    )
                    return if (currentWindow.isLive) {
                        exoPlayer.currentPosition.plus(currentWindow.windowStartTimeMs)
                    } else {
                        exoPlayer.currentPosition
                    }
                }
                return 0L
            } else {
                0L
            }
        }

    /**
     * This passes through ExoPlayer's duration, which Media3 reports as C.TIME_UNSET when it is
     * unknown. Any other raw player yields 0.
     */
    internal val duration: Long
        get() {
            val rawPlayer = this.rawPlayer
            return if (rawPlayer is ExoPlayer) {
                (rawPlayer as ExoPlayer).duration
            } else {
                0L
            }
        }


    override val currentOffsetFromLiveEdgeMs: Long
        get() = contentPlayer.currentOffsetFromLiveEdgeMs

    override var playbackRateFactor: Float
        @Throws(InterruptedException::class)
        get() = contentPlayer.playbackRateFactor
        set(value) {
            contentPlayer.playbackRateFactor = value
        }

    override val captionSettingsSelector: CaptionSettingsSelector
        get() = contentPlayer.captionSettingsSelector

    override val playbackProperties: PlaybackProperties
        get() = contentPlayer.playbackProperties

    override var resizeMode: ResizeMode
        get() = contentPlayer.resizeMode
        set(value) {
            contentPlayer.resizeMode = value
        }

    override val subtitleView: FrameLayout?
        get() = contentPlayer.subtitleView

    override var preferredAudioMimeTypes: Array<String>?
        get() = contentPlayer.preferredAudioMimeTypes
        set(value) {
            contentPlayer.preferredAudioMimeTypes = value
        }

    override var preferredVideoMimeTypes: Array<String>?
        get() = contentPlayer.preferredVideoMimeTypes
        set(value) {
            contentPlayer.preferredVideoMimeTypes = value
        }

    /**
     * The empty let yields Unit, so the content player receives the listener only when there is no
     * handler or addPlayerListener returns null. removeListener always goes to the content player.
     */
    override fun addListener(listener: Player.Listener) {
        adPlaybackPolicyHandler?.addPlayerListener(listener)?.let {
        } ?: contentPlayer.addListener(listener)
    }

    override fun removeListener(listener: Player.Listener) {
        contentPlayer.removeListener(listener)
    }

    override fun addAuxiliaryListener(listener: Player.AuxiliaryListener) {
        contentPlayer.addAuxiliaryListener(listener)
    }

    override fun removeAuxiliaryListener(listener: Player.AuxiliaryListener) {
        contentPlayer.removeAuxiliaryListener(listener)
    }

    private var isInitialPlayback = true
    private var initialPositionMs: Long = 0L

    /**
     * Preloads the content, but does not start playback.
     *
     * @see play
     */
    override fun load() {
        adPlaybackPolicyHandler?.let {
            // Only the first of load() or play() captures the requested start, because the flag is
            // cleared right after. Without the flag, the second call would read back the
            // placeholder 1 or 0 and overwrite the remembered position.
            if (isInitialPlayback) {
                initialPositionMs = contentPlayer.playbackProperties.initialStartTimeMs
                isInitialPlayback = !isInitialPlayback
            }
            // The content player is handed a placeholder start of 1 ms when a positive start was
            // requested, or 0 otherwise. The real start stays in initialPositionMs and is applied
            // later through the policy handler in onRawPlayerReady. For example, a requested
            // 45,000 ms start leaves initialStartTimeMs at 1, and 45,000 is resolved once the raw
            // player is ready.
            contentPlayer.playbackProperties.initialStartTimeMs = if (initialPositionMs > 0) 1 else 0
        }
        contentPlayer.load()
    }

    /**
     * Initiates playback of the prepared media.
     *
     * @see load
     * @see pause
     */
    override fun play() {
        adPlaybackPolicyHandler?.let {
            if (isInitialPlayback) {
                initialPositionMs = contentPlayer.playbackProperties.initialStartTimeMs
                isInitialPlayback = !isInitialPlayback
            }
            // This mirrors load(). Whichever of the two runs first records the start, and both
            // leave the content player on the placeholder value.
            contentPlayer.playbackProperties.initialStartTimeMs = if (initialPositionMs > 0) 1 else 0
        }
        contentPlayer.play()
    }

    /**
     * Pauses playback.
     *
     * @see play
     */
    override fun pause() {
        contentPlayer.pause()
    }

    /**
     * Seeks to a position specified by [seekPoint] in the media being played.
     *
     * If an ad playback policy handler is present, the seek intent is resolved by it.
     *
     * @param seekPoint The position to seek to, in milliseconds.
     * @param seekPreference The [SeekPreference] to apply during the seek operation
     */
    override fun seek(seekPoint: Long, seekPreference: SeekPreference?) {
        // The content player's seek runs only when there is no handler or resolveSeekIntent
        // returns null.
        adPlaybackPolicyHandler?.let {
            it.resolveSeekIntent(seekPoint, seekPreference)
        } ?: contentPlayer.seek(seekPoint, seekPreference)
    }

    /**
     * Seeks forward from the current position by a specified duration.
     *
     * @see [PlaybackProperties.preferredSeekForwardIncrementMs]
     */
    override fun seekForward() {
        // The seek target is computed on the ad-free timeline and capped at its duration. For
        // example, at 50,000 with a 10,000 increment and a 55,000 duration, it seeks to 55,000. If
        // the increment is null, the inner let yields null, so the content player's own
        // seekForward runs even though a handler is present.
        adPlaybackPolicyHandler?.let { handler ->
            playbackProperties?.preferredSeekForwardIncrementMs?.toLong()?.let {
                var seekTo = currentTimeInWindowMs + it
                if (seekTo > currentWindowDurationMs) {
                    seekTo = currentWindowDurationMs
                }
                handler.resolveSeekIntent(seekTo, SeekPreference.EXACT)
            }
        } ?: contentPlayer.seekForward()
    }

    /**
     * Seeks backward from the current position by a specified duration.
     *
     * @see [PlaybackProperties.preferredSeekBackIncrementMs]
     */
    override fun seekBack() {
        // The target is floored at 0 on the ad-free timeline. For example, 4,000 minus a 10,000
        // increment seeks to 0. A null increment falls through to the content player's seekBack,
        // as in seekForward.
        adPlaybackPolicyHandler?.let { handler ->
            playbackProperties?.preferredSeekBackIncrementMs?.toLong()?.let {
                var seekTo = currentTimeInWindowMs - it
                if (seekTo < 0) {
                    seekTo = 0
                }
                handler.resolveSeekIntent(seekTo, SeekPreference.EXACT)
            }
        } ?: contentPlayer.seekBack()
    }

    /**
     * Seeks to the live edge of the current stream.
     *
     * @see currentOffsetFromLiveEdgeMs
     */
    override fun seekToLiveEdge() {
        contentPlayer.seekToLiveEdge()
    }

    /**
     * Stops playback.
     */
    override fun stop() {
        contentPlayer.stop()
    }

    /**
     * Immediately ends the playback session due to a critical error.
     *
     * @param error The error that caused playback to abort.
     *
     * @see load
     * @see play
     */
    override fun abort(error: Error) {
        contentPlayer.abort(error)
    }

    /**
     * Returns whether the player is playing ad.
     */
    override val isPlayingAd: Boolean get() =
        (internalPlayerContext == PlayerContext.AD)

    /**
     * Returns whether playback is on a live stream.
     *
     *`VOD`(false) or `LIVE`(true).
     */
    override val isLive: Boolean
        get() = contentPlayer.isLive


    /**
     * Skips the active ad and resumes content playback after it.
     *
     * **Behavior:**
     *
     * - If the [activeAd] is not null, it calculates the time at which the ad ends.
     * - If that time is greater than zero, the [AdTrackingEvent.AD_SKIPPED_EVENT] is reported.
     * - It then seeks the content player to this calculated time.
     *
     * **Conditions:**
     *
     * - The calculated position must be greater than zero to ensure we do not seek to an invalid position.
     */
    override fun skipAd() {
        // The ad end is an offset on the ad-free timeline. Adding the durations of breaks before
        // the ad's start converts it to a stream position, the inverse of currentTimeInWindowMs.
        // For example, an ad at 120,000 lasting 15,000 with 30,000 of earlier breaks seeks to
        // 165,000.
        val toPosition = activeAd?.let { ad ->
            val adBreakStartTime = ad.adStartTimeOffsetMs
            val adStartTimeWithDuration = (ad.adStartTimeOffsetMs + ad.durationMs).toLong()

            val calculatedTimeInWindow = adStartTimeWithDuration + if (adBreaks.isNotEmpty()) {
                findAdBreakDurationsPriorTo(adBreakStartTime.toLong(), adBreaks.values.toList())
            } else {
                0L
            }

            // The skipped event is reported only when a seek will actually follow. No event fires
            // when there is no active ad or the target is not positive.
            if (calculatedTimeInWindow > 0L) {
                adEventListenerProxy?.onAdTrackingEvent(AdTrackingEvent.AD_SKIPPED_EVENT)
            }

            calculatedTimeInWindow
        }?: 0L

        if (toPosition > 0L) {
            contentPlayer.seek(toPosition)
        }
    }

    /**
     * Discards the active ad break and resumes playback after it.
     *
     * - When called, it determines the timestamp after the current ad break.
     * - It then seeks the content player to that calculated timestamp plus one second.
     *
     * > The active ad break remains unchanged.
     *
     * @see activeAdBreak
     *
     */
    override fun discardAdBreak() {

        // Converts the break end to a stream position the same way skipAd does, then adds 1,000 ms
        // so playback lands past the boundary. For example, a break at 300,000 lasting 60,000 with
        // 30,000 of earlier breaks seeks to 391,000. Nothing happens when no break is active, and
        // activeAdBreak is not cleared.
        activeAdBreak?.let { activeAdBreak ->
            val startTime = if (adBreaks.isNotEmpty()) {
                findAdBreakDurationsPriorTo(
                    activeAdBreak.adBreakStartTimeOffsetMs.toLong(),
                    adBreaks.values.toList()
                )
            } else {
                0L
            }

            val toPosition =
                activeAdBreak.adBreakStartTimeOffsetMs + activeAdBreak.durationMs + startTime
            contentPlayer.seek(toPosition.plus(1000L).toLong())
        }
    }


    /**
     * A list of cue points in milliseconds at which ad breaks are positioned for SSAI-based ad streaming.
     *
     * @see AdInfo
     * @see AdBreakInfo
     */
    override var cuePoints: List<Long> = emptyList()
    /**
     * The list from the content player is cached after the first non-empty result. An empty result
     * is fetched again and warned about on every call. The cast throws ClassCastException if
     * contentPlayer is not an AdComposedPlayer. A list passed to setCuePoints replaces the cache
     * and stops further fetching while it is non-empty.
     */
        get() {

        if (field.isEmpty()) {
            field = (contentPlayer as AdComposedPlayer).cuePoints
        }

        if (field.isEmpty()) {
            logger.warn { "the cue point list is empty" }
        }

        return field
    }

    /**
     * This overrides the lazily fetched list returned by getCuePoints.
     */
        set(cuePoints) {
        field = cuePoints
    }

    /**
     * A map of [AdBreakInfo] objects associated with the current stream. This variable provides
     * details about each ad break, including where dynamic ad content can be inserted
     * during playback.
     *
     * @see AdBreakInfo
     */
    private var adBreaks: Map<Double, AdBreakInfo> = emptyMap()

    /**
     * The policy handler receives the break values in the map's iteration order. Both
     * currentTimeInWindowMs and the skip targets read this map, so replacing it changes every
     * reported position at once.
     */
    internal fun setAdBreakInfo(adBreaks: Map<Double, AdBreakInfo>) {
        this.adBreaks = adBreaks
        adPlaybackPolicyHandler?.setAdHandlingContext(adBreaks.values.toList())
    }

    /**
     * Forwards the replacement of ad tag parameters to the [streamEventListener].
     *
     * @param adTagParameters A map of ad tag parameters used for streaming ads.
     */
    override fun replaceAdTagParameters(adTagParameters: Map<String, String>) {
        streamEventListener?.onReplaceAdTagParameters(adTagParameters)
    }

    /**
     * Retrieves the currently active track variant information for the specified [TrackVariantInfo.Type].
     *
     * @param type The type of track (e.g., AUDIO, VIDEO) whose active variant is to be retrieved.
     * @return The currently active [TrackVariantInfo] for the specified type, or null if none is active.
     *
     * @see TrackVariantInfo.Type
     * @see TrackVariantInfo
     */
    override fun activeTrackVariant(type: TrackVariantInfo.Type): TrackVariantInfo {
        return contentPlayer.activeTrackVariant(type)
    }

    /**
     * Retrieves a list of available track variants for the specified [TrackVariantInfo.Type].
     *
     * @param type The type of track (e.g., AUDIO or VIDEO) for which to retrieve available variants.
     * @return An array of [TrackVariantInfo] representing the available tracks for the specified type.
     *
     * @see TrackVariantInfo.Type
     * @see TrackVariantInfo
     */
    override fun availableTrackVariants(type: TrackVariantInfo.Type): Array<TrackVariantInfo> {
        return contentPlayer.availableTrackVariants(type)
    }

    /**
     * Adds a [MediaPlaylistItem] to the Media Playlist.
     *
     * @param mediaPlaylistItem The [MediaPlaylistItem] to be added to the playlist.
     */
    override fun addMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        contentPlayer.addMediaPlaylistItem(mediaPlaylistItem)
    }

    /**
     * Adds a [MediaPlaylistItem] to the Media Playlist at a specific index.
     *
     * @param index The index to insert the media item to.
     * @param mediaPlaylistItem The [MediaPlaylistItem] to be added to the playlist.
     */
    override fun addMediaPlaylistItemAt(index: Int, mediaPlaylistItem: MediaPlaylistItem) {
        contentPlayer.addMediaPlaylistItemAt(index, mediaPlaylistItem)
    }

    /**
     * Adds a list of media items to the Media Playlist.
     *
     * @param mediaPlaylistItems Items to add to the playlist.
     */
    override fun addMediaPlaylistItems(mediaPlaylistItems: List<MediaPlaylistItem>) {
        contentPlayer.addMediaPlaylistItems(mediaPlaylistItems)
    }

    /**
     * Adds a list of media items at the given index of the Media Playlist.
     *
     * @param index The index in the playlist to add the items to
     * @param mediaPlaylistItems A list of [MediaPlaylistItem]s to be added to the playlist
     */
    override fun addMediaPlaylistItemsAt(
        index: Int,
        mediaPlaylistItems: List<MediaPlaylistItem>
    ) {
        contentPlayer.addMediaPlaylistItemsAt(index, mediaPlaylistItems)
    }

    /**
     * Retrieves available MIME types for the given track type.
     * @param type The track type ([TrackVariantInfo.Type]).
     * @return An array of available MIME type strings.
     *
     * @see TrackVariantInfo.Type
     */
    override fun availableMimeType(type: TrackVariantInfo.Type): Array<String> =
        contentPlayer.availableMimeType(type)

    /**
     * Clears the entire Media Playlist.
     *
     * For partial or individual item removal, refer to [removeMediaPlaylistItems] or [removeMediaPlaylistItem].
     */
    override fun clearMediaPlaylist() {
        contentPlayer.clearMediaPlaylist()
    }

    /**
     * Returns all the [MediaPlaylistItem]s of the Media Playlist.
     */
    override fun getAllMediaPlaylistItems(): List<MediaPlaylistItem>? = contentPlayer.getAllMediaPlaylistItems()

    /**
     * Returns the list of available audio languages for the currently loaded media.
     */
    override fun getAvailableAudioLanguages(): List<String> = contentPlayer.getAvailableAudioLanguages()

    /**
     * Returns the list of available subtitle languages for the currently loaded media.
     */
    override fun getAvailableSubtitleLanguages(): List<String> = contentPlayer.getAvailableSubtitleLanguages()

    /**
     * Returns the index of the currently active [MediaPlaylistItem] in the Media Playlist.
     */
    override fun getCurrentMediaPlaylistItemIndex(): Int = contentPlayer.getCurrentMediaPlaylistItemIndex()

    override fun getCurrentMediaPlaylistItem(): MediaPlaylistItem? = contentPlayer.getCurrentMediaPlaylistItem()

    /**
     * Returns the maximum number of secured decoder instances supported for the given mime type.
     *
     * @param mimeType The mime type of the media.
     * @param tunnelingMode Whether only instances that support tunneling mode are counted.
     * @return The maximum number of secured decoder instances supported for the given mime type.
     */
    override fun getMaxSupportedSecuredDecoderInstances(
        mimeType: String,
        tunnelingMode: Boolean,
    ): Int {
        return contentPlayer.getMaxSupportedSecuredDecoderInstances(mimeType, tunnelingMode)
    }

    /**
     * Returns the [MediaPlaylistItem] at a given index.
     *
     * @param index The index of the [MediaPlaylistItem] to be returned.
     * @return The [MediaPlaylistItem] at the specified index.
     */
    override fun getMediaPlaylistItemAt(index: Int): MediaPlaylistItem? {
        return contentPlayer.getMediaPlaylistItemAt(index)
    }

    /**
     * Returns the number of [MediaPlaylistItem]s in the Media Playlist.
     */
    override fun getMediaPlaylistItemCount(): Int = contentPlayer.getMediaPlaylistItemCount()

    override fun getNextMediaPlaylistItemIndex(): Int = contentPlayer.getNextMediaPlaylistItemIndex()

    override fun getPreviousMediaPlaylistItemIndex(): Int = contentPlayer.getPreviousMediaPlaylistItemIndex()


    override val rawPlayer: Any?
        get() = contentPlayer.rawPlayer


    /**
     * Captures a thumbnail at a specified position within the video timeline.
     *
     * @param positionMs The position in the video timeline from which to fetch the thumbnail.
     * @param thumbnailHandler A function to handle the retrieved [Bitmap].
     */
    override suspend fun getThumbnail(positionMs: Long, thumbnailHandler: (Bitmap?) -> Unit) {
        contentPlayer.getThumbnail(positionMs, thumbnailHandler)
    }

    override fun getThumbnailUrl(positionMs: Long): String? {
        return contentPlayer.getThumbnailUrl(positionMs)
    }


    /**
     * Determines whether there is a subsequent [MediaPlaylistItem] that can be played in the Media Playlist.
     *
     * @return `true` if a next Media Playlist Item exists; `false` otherwise.
     */
    override fun hasNextMediaPlaylistItem(): Boolean {
        return contentPlayer.hasNextMediaPlaylistItem()
    }

    /**
     * Determines whether there is a previous [MediaPlaylistItem] that can be played in the Media Playlist.
     *
     * @return `true` if a previous Media Playlist Item exists; `false` otherwise.
     */
    override fun hasPreviousMediaPlaylistItem(): Boolean {
        return contentPlayer.hasPreviousMediaPlaylistItem()
    }

    /**
     * Moves the [MediaPlaylistItem] at `currentIndex` to `newIndex`.
     *
     * @param currentIndex The index of the [MediaPlaylistItem] being moved.
     * @param newIndex The index of the [MediaPlaylistItem] being moved to
     **/
    override fun moveMediaPlaylistItem(currentIndex: Int, newIndex: Int) {
        contentPlayer.moveMediaPlaylistItem(currentIndex, newIndex)
    }

    /**
     * Removes a [MediaPlaylistItem] from the Media Playlist at a given index.
     *
     * @param index The index of the Media Playlist Item which is to be removed.
     **/
    override fun removeMediaPlaylistItem(index: Int) {
        contentPlayer.removeMediaPlaylistItem(index)
    }

    /**
     * Removes a sequential range of [MediaPlaylistItem]s from the Media Playlist.
     *
     * @param fromIndex The index of the range start
     * @param toIndex The index of the range end.
     **/
    override fun removeMediaPlaylistItems(fromIndex: Int, toIndex: Int) {
        contentPlayer.removeMediaPlaylistItems(fromIndex, toIndex)
    }
    /**
     * Replaces the [MediaPlaylistItem] at a given position.
     *
     * @param index The index of the [MediaPlaylistItem] to be replaced.
     * @param mediaPlaylistItem A [MediaPlaylistItem]
     **/
    override fun replaceMediaPlaylistItem(
        index: Int,
        mediaPlaylistItem: MediaPlaylistItem
    ) {
        contentPlayer.replaceMediaPlaylistItem(index, mediaPlaylistItem)
    }

    /**
     * Seeks to a specific position in a specified media item.
     *
     * @param mediaItemIndex The index of the media item to be seeked.
     * @param positionMs The offset in milliseconds from the start of this media item.
     **/
    override fun seekTo(mediaItemIndex: Int, positionMs: Long) {
        contentPlayer.seekTo(mediaItemIndex, positionMs)
    }

    /**
     * Seeks to the next [MediaPlaylistItem] of the Media Playlist.
     */
    override fun seekToNextMediaPlaylistItem() {
        contentPlayer.seekToNextMediaPlaylistItem()
    }

    /**
     * Seeks to the previous [MediaPlaylistItem] of the Media Playlist.
     */
    override fun seekToPreviousMediaPlaylistItem() {
        contentPlayer.seekToPreviousMediaPlaylistItem()
    }


    /**
     * Sends a stream timeline event signal to the player.
     *
     * @param streamTimelineEvent The [StreamTimelineEvent] containing data about the current stream.
     * @param suggestedAction The [Action] to take based on the event.
     * @param streamTimelineMetadata Optional metadata associated with the stream timeline event.
     *
     * @see StreamTimelineEvent
     * @see StreamTimelineMetadata
     */
    override fun send(
        streamTimelineEvent: StreamTimelineEvent,
        suggestedAction: Action,
        streamTimelineMetadata: StreamTimelineMetadata?
    ) {
        contentPlayer.send(streamTimelineEvent, suggestedAction, streamTimelineMetadata)
    }

    /**
     * Updates the index/position in group to which the preferred player track variants will be applied.
     *
     * @param index The position in the group to set as the current playing index.
     */
    override fun setCurrentPlayingIndex(index: Int) {
        contentPlayer.setCurrentPlayingIndex(index)
    }

    override fun setMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        contentPlayer.setMediaPlaylistItem(mediaPlaylistItem)
    }

    /**
     *  Sets the preferred audio language for the player using the specified language code.
     *
     *  @param languageCode The language code (according to ISO-639) of the preferred audio language.
     */
    override fun setPreferredAudioLanguage(languageCode: String) {
        contentPlayer.setPreferredAudioLanguage(languageCode)
    }

    override fun setPreferredBitrateThresholds(maxBitrate: Int, minBitrate: Int) {
        contentPlayer.setPreferredBitrateThresholds(maxBitrate, minBitrate)
    }

    /**
     * Sets the preferred MIME types for the specified track type.
     *
     * @param type The track type ([TrackVariantInfo.Type]).
     * @param preferredMimeTypes The preferred MIME types for the player
     *
     * @see [preferredAudioMimeTypes]
     * @see [preferredVideoMimeTypes]
     */
    override fun setPreferredMimeTypes(
        type: TrackVariantInfo.Type,
        preferredMimeTypes: Array<String>
    ) {
        contentPlayer.setPreferredMimeTypes(type,preferredMimeTypes)
    }

    @Deprecated("Replaced with setPreferredBitrateThresholds")
    override fun setPreferredPeakBitrateThreshold(type: TrackVariantInfo.Type, peakBitrate: Int) {
        contentPlayer.setPreferredPeakBitrateThreshold(type, peakBitrate)
    }

    /**
     *  Sets the preferred subtitle language for the player using the specified language code.
     *
     *  @param languageCode The language code (according to ISO-639) of the preferred subtitle language.
     */
    override fun setPreferredSubtitleLanguage(languageCode: String) {
        contentPlayer.setPreferredSubtitleLanguage(languageCode)
    }

    /**
     * Sets the preferred track variant for the specified track type.
     *
     * @param type The track type ([TrackVariantInfo.Type]).
     * @param variantInfo The preferred track variant information.
     *
     * @see TrackVariantInfo.Type
     * @see TrackVariantInfo
     */
    override fun setPreferredTrackVariant(
        type: TrackVariantInfo.Type,
        variantInfo: TrackVariantInfo
    ) {
        contentPlayer.setPreferredTrackVariant(type,variantInfo )
    }

    /**
     * Enables or disables repeat mode in the player.
     */
    override fun setRepeatMode(enableRepeatMode: Boolean, repeatTimeline: Boolean) {
        contentPlayer.setRepeatMode(enableRepeatMode, repeatTimeline)
    }

    /**
     * Enables or disables shuffle mode in the player.
     *
     * @param enableShuffleMode `true` if should turn on shuffle mode, `false` otherwise.
     * @param shuffledIndices Custom orders for items to play.
     * @param randomSeed An optional random seed.
     */
    override fun setShuffleMode(
        enableShuffleMode: Boolean,
        shuffledIndices: IntArray?,
        randomSeed: Long?
    ) {
        contentPlayer.setShuffleMode(enableShuffleMode, shuffledIndices, randomSeed)
    }


    /**
     * Updates the [MediaMetadata] of the current media item.
     *
     * @param mediaMetadata The [MediaMetadata] to replace the existing [MediaMetadata]
     */
    override fun updateMediaMetadata(mediaMetadata: MediaMetadata) {
        contentPlayer.updateMediaMetadata(mediaMetadata)
    }

    /**
     * A [Player.Listener] for [Player] events. This listener is used to report ad cue points,
     * apply the initial seek position and forward playback events to the [streamEventListener].
     */
    private val internalPlayerListener = object : Player.Listener {
        override fun onStateChange(
            playbackState: PlaybackState,
            bufferingState: BufferingState,
            seekingState: SeekingState
        ) {
            when(playbackState) {
                // Cue points are pushed to ad listeners once the content is loaded. This fetch
                // also fills the cue point cache. An empty list sends nothing.
                PlaybackState.LOADED -> {
                    val values = cuePoints
                    if (values.isNotEmpty()) {
                        adEventListenerProxy?.forEachAdListener { listener ->
                            listener.onAdCuePointsAvailable(values.toLongArray())
                        }
                    }
                }

                // onResume is sent only after an earlier PAUSED state, so the first STARTED does
                // not count as a resume. This also turns on the position reporting in
                // currentPositionMs.
                PlaybackState.STARTED -> {
                    playbackStarted = true
                    if (playbackPaused) {
                        streamEventListener?.onResume()
                        playbackPaused = false
                    }
                }
                PlaybackState.PAUSED -> {
                    playbackPaused = true
                    streamEventListener?.onPause()
                }

                // Resetting playbackStarted makes currentPositionMs return 0 until the next
                // STARTED.
                PlaybackState.STOPPING,
                PlaybackState.IDLE -> {
                    playbackStarted = false
                    streamEventListener?.onPlaybackFinished()
                }

                else -> Unit
            }
        }

        override fun onProgressUpdate(currentTimeInWindowMs: Long, currentWindowDurationMs: Long) {
            streamEventListener?.onPlaybackProgress()
        }

        override fun onStreamEnded() {}

        override fun onAudioVolumeChanged(volume: Float) {
            // The fractional volume is reported as a percentage. For example, 0.75 becomes 75.
            streamEventListener?.onVolumeChanged((volume * 100).toInt())
        }

        override fun onRawPlayerReady() {
            // This applies the start captured in load() or play() as an exact seek through the
            // policy handler. When no start was requested it resolves to 0. With no handler,
            // nothing happens here and the content player keeps its own initial start time.
            adPlaybackPolicyHandler?.resolveSeekIntent(initialPositionMs, SeekPreference.EXACT)
        }
    }

    private var playbackPaused = false
    private var playbackStarted = false

    /**
     * Callback for any SSAI metadata associated with the live event.
     */
    private val liveStreamMetadataChangeListener: Player.AuxiliaryListener =
        object : Player.AuxiliaryListener {
            // When no stream event listener is set, all metadata is ignored. Only ID3 TXXX
            // user-defined text frames and emsg payloads are forwarded, and other tag types are
            // skipped.
            override fun onMetadataInfoChanged(metadataInfo: MetadataInformation) {
                if (streamEventListener != null) {
                    val userTextKey = "TXXX"
                    metadataInfo.metaTags.forEach { metaTag: MetaTag ->
                        val userText: String? = when {
                            // The cast relies on META_TAG_TEXT_TYPE tags being MetaTagText, and
                            // would throw otherwise.
                            metaTag.type == FrameType.META_TAG_TEXT_TYPE && metaTag.id == userTextKey -> {
                                (metaTag as MetaTagText).text
                            }

                            metaTag.type == FrameType.META_TAG_EMSG_TYPE -> {
                                // decodeToString reads the emsg bytes as UTF-8. A null payload
                                // forwards nothing.
                                metaTag.extendedAttributes?.decodeToString()
                            }

                            else -> null
                        }

                        userText?.let {
                            logger.trace { "MetadataInformation received: $userText" }
                            streamEventListener?.onUserTextReceived(userText)
                        }
                    }
                }
            }
        }

    /**
     * Both listeners are attached directly to the content player, bypassing addListener and the
     * policy handler. This init block must stay below the declarations of internalPlayerListener,
     * liveStreamMetadataChangeListener, playbackPaused and playbackStarted. Kotlin runs property
     * initializers and init blocks in declaration order, so anything declared after it is still
     * uninitialized when it runs.
     */
    init {
        contentPlayer.addListener(internalPlayerListener)
        contentPlayer.addAuxiliaryListener(liveStreamMetadataChangeListener)
    }

    override val adListeners: MutableList<WeakReference<AdEventListener>> = ArrayList()

}
