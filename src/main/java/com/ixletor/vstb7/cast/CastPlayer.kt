/*
 * Wraps a Cast remote session as an AdComposedPlayer. Commands such as play, seek and volume go to
 * a CastPlayerAdapter created in init, and the adapter calls back into a private
 * RemoteMediaEventListener. That listener maps integer event codes onto a PlayerStateInfo snapshot
 * and the timing fields. Player.Listener objects, held through weak references, learn of state,
 * progress, errors and stream end from those callbacks. Ad metadata arrives separately through
 * handleReceiverMessagesForPlayback, which collects ad breaks, keeps their total duration and
 * relays ad events. For non-live content, advertBreakDurationsPriorTo removes ad time from the
 * positions and durations callers see, and seek adds it back.
 */
package com.ixletor.vstb7.cast

import android.graphics.Bitmap
import android.widget.FrameLayout
import com.google.android.gms.cast.MediaMetadata as RemoteMediaMetadata
import com.google.android.gms.cast.framework.CastSession as RemoteSession
import com.ixletor.vstb7.cast.internal.CastPlayerAdapter
import com.ixletor.vstb7.cast.model.CastAsset
import com.ixletor.vstb7.cast.model.MessageName
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.ad.AdComposedPlayer
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.AdInsertionType
import com.ixletor.vstb7.player.ad.om.OpenMeasurementEventObserver
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.event.Action
import com.ixletor.vstb7.player.event.StreamTimelineEvent
import com.ixletor.vstb7.player.event.StreamTimelineMetadata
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
 * Player that controls playback on a Cast receiver through a [CastPlayerAdapter].
 *
 * @property currentCastSession The current Cast session.
 * @property logger The logger.
 */
class CastPlayer(private val currentCastSession: RemoteSession, private val logger: Logger) : AdComposedPlayer {

    /**
     * Adapter that forwards playback commands to the Cast receiver.
     */
    private var castPlayerAdapter: CastPlayerAdapter

    /**
     * Registered player listeners.
     */
    private val listeners = mutableListOf<WeakReference<Player.Listener>>()

    /**
     * Auxiliary Listener
     */
    private val auxiliaryListeners = mutableListOf<WeakReference<Player.AuxiliaryListener>>()

    /**
     * Always null, so callers must handle a missing list of ad views while casting.
     */
    override val adPlayerViews: List<FrameLayout>? = null

    override var cuePoints: List<Long> = emptyList()

    /**
     * Holder for all currently registered ad event listeners.
     */
    override val adListeners: MutableList<WeakReference<AdEventListener>> = mutableListOf()

    /**
     * Listener to handle ad events
     */
    @Deprecated("Avoid using [AdEventListener], as it will be deprecated and is not properly thread safe")
    override var adEventListener: AdEventListener? = null

    /**
     * Ad insertion type; not available while casting.
     */
    override val adInsertionType: AdInsertionType?
        get() = null

    /**
     * Audio volume used for this player.
     */
    override var audioVolume: Float
        get() = castPlayerAdapter.audioVolume
        set(value) {
            // Reads and writes both go to the adapter, so this player keeps no copy of the volume
            // and shows whatever level the adapter reports.
            castPlayerAdapter.audioVolume = value
        }

    /**
     * Mute is derived, not stored: it reads true only when the adapter volume is exactly 0f, so
     * any other level, such as 0.01f, counts as unmuted.
     */
    override var audioVolumeMuted: Boolean
        get() = castPlayerAdapter.audioVolume == 0f
        set(value) {
            // Muting writes 0f and unmuting writes 1f through playerAdapter, which is the same
            // castPlayerAdapter instance. The level set before muting is not remembered, so
            // unmuting from 0.4f goes to 1f.
            if (value) {
                playerAdapter.audioVolume = 0f
            } else {
                playerAdapter.audioVolume = 1f
            }
        }

    /**
     * The current buffering state of the underlying player.
     */
    override val bufferingState: BufferingState
        get() = currentState.bufferingState

    /**
     * Caption settings of the adapter.
     */
    override val captionSettingsSelector: CaptionSettingsSelector
        get() = castPlayerAdapter.captionSettingSelector

    /**
     * The current URL that is being processed for playback.
     */
    override val contentURL: String
        get() = castPlayerAdapter.contentURL

    /**
     * Epoch time reported by the last progress event.
     */
    override val currentEpochTimeMs: Long
        get() = epochTimeMs

    /**
     * Current offset from the live edge.
     */
    override val currentOffsetFromLiveEdgeMs: Long
        get() = offsetFromLiveEdgeMs

    /**
     * Returns the current playback position relative to the start of the current timeline window,
     * without the preceding ad breaks when the target is not live.
     * @return The current playback position, in millis.
     */
    override val currentTimeInWindowMs: Long
        get() = if (!isLive) {
            // Example: one non-live break starts at 30000 ms and lasts 15000 ms, so it ends at
            // 45000. At a position of 90000 ms the break ends before the position, so 15000 is
            // subtracted and the content position reads 75000 ms.
            val adDurations = advertBreakDurationsPriorTo(timeInWindowMs, adBreaks.toList())
            val actualTimeDeprecatedAdBreaks = timeInWindowMs - adDurations
            // Clamped at zero so that counted ad time larger than the position never yields a
            // negative content position.
            if (actualTimeDeprecatedAdBreaks < 0) 0L else actualTimeDeprecatedAdBreaks
        } else {
            // Live streams report the receiver position unchanged, with no ad time removed.
            timeInWindowMs
        }

    /**
     * Returns the duration of the current timeline window, without the session's ad durations when the
     * target is not live.
     * @return The duration of the current window, in millis.
     */
    override val currentWindowDurationMs: Long
        get() = if (!isLive) windowDurationMs - vodSessionAdsDuration else windowDurationMs

    /**
     * Maximum device audio volume.
     */
    override val deviceAudioMaxVolume: Int
        get() = playerAdapter.deviceAudioMaxVolume

    /**
     * Global device audio value.
     */
    override var deviceAudioVolume: Int
        get() = playerAdapter.deviceAudioVolume
        set(value) {
            playerAdapter.deviceAudioVolume = value
        }

    /**
     * The [DRMDelegate] used by your integration to help this player with the decoding of secure media.
     */
    override var drmDelegate: DRMDelegate? = null

    /**
     * Observer for Open Measurement events.
     */
    override var omEventObserver: OpenMeasurementEventObserver? = null

    /**
     * Total of durationMs over the breaks in the latest AD_BREAKS message. It is reset when a new
     * list arrives, and it is subtracted from the window duration in both the getter and
     * progress callbacks. Example: breaks of 15000 and 30000 ms give 45000, so a 600000 ms window
     * reports 555000 ms.
     */
    private var vodSessionAdsDuration = 0L

    /**
     * Stream information from the adapter.
     */
    override val streamInformation: StreamInformation?
        get() = castPlayerAdapter.streamInfo

    /**
     * Adapter backing this player.
     */
    override val playerAdapter: PlayerAdapter
        get() = castPlayerAdapter

    /**
     * A [PlayerContext] may be used to add common behaviors among other media centric refs.
     *
     * @see [PlayerContext] for expected interactions.
     */
    override val playerContext: PlayerContext
        get() = castPlayerAdapter.playerContext

    /**
     * View used to render subtitles.
     */
    override val subtitleView: FrameLayout?
        get() = castPlayerAdapter.subtitleView

    /**
     * View used to display video output from this player.
     */
    override val playerView: FrameLayout?
        get() = castPlayerAdapter.playerView

    /**
     * Preferred audio MIME types live in the adapter; this property only forwards reads and writes
     * for the AUDIO type.
     */
    override var preferredAudioMimeTypes: Array<String>?
        get() = playerAdapter.getPreferredMimeTypes(TrackVariantInfo.Type.AUDIO)
        set(value) {
            // Assigning null makes no adapter call, so whatever preference the adapter already
            // holds stays in effect.
            if (value != null) {
                playerAdapter.setPreferredMimeTypes(TrackVariantInfo.Type.AUDIO, value)
            }
        }

    /**
     * Same rule as the audio types: a null assignment is dropped, and non-null arrays go to the
     * adapter for VIDEO.
     */
    override var preferredVideoMimeTypes: Array<String>?
        get() = playerAdapter.getPreferredMimeTypes(TrackVariantInfo.Type.VIDEO)
        set(value) {
            if (value != null) {
                playerAdapter.setPreferredMimeTypes(TrackVariantInfo.Type.VIDEO, value)
            }
        }

    /**
     * Default playback properties.
     */
    override val playbackProperties: PlaybackProperties
        get() = PlaybackProperties()

    /**
     * Modify the rate at which playback occurs. This speed is displayed as a multiplication factor on the
     * regular playback speed.
     */
    override var playbackRateFactor: Float
        get() = castPlayerAdapter.getPlaybackRate()
        set(rateFactor) {
            castPlayerAdapter.setPlaybackRate(rateFactor)
        }

    /**
     * The current playback state of this player.
     */
    override val playbackState: PlaybackState
        get() = currentState.playbackState

    /**
     * No raw player is exposed while casting.
     */
    override val rawPlayer: Any?
        get() = null

    /**
     * The current seeking state of the underlying player.
     */
    override val seekingState: SeekingState
        get() = currentState.seekingState

    /**
     * Drives every ad-time adjustment in this class. When the adapter reports a live stream,
     * positions, durations and seek points pass through unadjusted.
     */
    override val isLive: Boolean
        get() = castPlayerAdapter.isLive

    /**
     * Comes straight from the adapter, not from the AD_START and AD_END messages handled below.
     */
    override val isPlayingAd: Boolean
        get() = castPlayerAdapter.isPlayingAd

    /**
     * Bottom margin of subtitles; the value is passed on to the adapter.
     */
    override var subtitleBottomMarginPosition: Int = 0
        set(value) {
            field = value
            castPlayerAdapter.setSubtitleBottomMarginPosition(value)
        }

    /**
     * Resize mode of the video output.
     */
    override var resizeMode: ResizeMode = ResizeMode.FIT

    /**
     * Immutable snapshot of the three state axes. setPlayerState replaces it as a whole, so the
     * three values are always read as one set.
     */
    data class PlayerStateInfo(
        val playbackState: PlaybackState,
        val bufferingState: BufferingState,
        val seekingState: SeekingState,
    )

    /**
     * Starts idle with nothing buffering or seeking, which is what the state getters return until
     * the adapter's first state event.
     */
    private var currentState =
        PlayerStateInfo(PlaybackState.IDLE, BufferingState.INACTIVE, SeekingState.INACTIVE)

    /**
     * timeInWindowMs, windowDurationMs and epochTimeMs are written only by the progress branch of
     * onEvent. Until then they hold TIME_UNSET, so getters such as currentEpochTimeMs return that
     * sentinel before the first progress event.
     */
    private var timeInWindowMs: Long = TIME_UNSET
    private var windowDurationMs: Long = TIME_UNSET
    private var offsetFromLiveEdgeMs: Long = TIME_UNSET
    private var epochTimeMs: Long = TIME_UNSET

    /**
     * Listeners are notified before currentState is assigned. A listener that reads playbackState,
     * bufferingState or seekingState inside onStateChange still sees the previous values; the new
     * ones arrive only as arguments.
     */
    private fun setPlayerState(playbackState: PlaybackState, bufferingState: BufferingState, seekingState: SeekingState) {

        val playerStateInfo = PlayerStateInfo(playbackState, bufferingState, seekingState)

        // The notification is sent even when the new triple equals the current one, so repeated
        // receiver events produce repeated onStateChange calls.
        forEachListener {
            it.onStateChange(playbackState, bufferingState, seekingState)
        }

        currentState = playerStateInfo
    }

    /**
     * Public and mutable, and filled only by AD_BREAKS messages in this class. Wherever ad time is
     * summed, the list is read through a toList() copy, so the summing never iterates the live
     * list.
     */
    val adBreaks = mutableListOf<AdInfo>()

    /**
     * Receives every callback from the adapter and turns it into listener notifications. Error
     * callbacks reach listeners unchanged.
     */
    private val playerAdapterListener: CastPlayerAdapter.RemoteMediaEventListener =
        object : CastPlayerAdapter.RemoteMediaEventListener {
            override fun onError(error: Error) {
                forEachListener {
                    it.onError(error)
                }
            }

            // Codes not matched by the when are logged at trace level and otherwise ignored. The
            // string arguments are never read here, and only the progress code reads the long
            // arguments.
            override fun onEvent(
                event: Int,
                lArg1: Long,
                lArg2: Long,
                lArg3: Long,
                sArg1: String,
                sArg2: String
            ) {
                logger.trace { "Event type: $event" }
                // Every state code sets all three axes at once. Buffering or seeking is ACTIVE
                // only together with STARTED, and every other code resets both to INACTIVE, so an
                // earlier buffering or seeking flag never carries over.
                when (event) {
                    PlayerAdapter.EV_PLAYBACK_RENDER_START, PlayerAdapter.EV_PLAYBACK_SEEK_END -> {
                        setPlayerState(PlaybackState.STARTED, BufferingState.INACTIVE, SeekingState.INACTIVE)
                    }

                    PlayerAdapter.EV_PLAYBACK_READY -> {
                        setPlayerState(PlaybackState.LOADED, BufferingState.INACTIVE, SeekingState.INACTIVE)
                    }

                    PlayerAdapter.EV_PLAYBACK_RENDER_ENDED -> {
                        setPlayerState(PlaybackState.STOPPING, BufferingState.INACTIVE, SeekingState.INACTIVE)
                    }

                    PlayerAdapter.EV_PLAYBACK_BUFFERING_START -> {
                        setPlayerState(PlaybackState.STARTED, BufferingState.ACTIVE, SeekingState.INACTIVE)
                    }

                    PlayerAdapter.EV_PLAYBACK_BUFFERING_END -> {
                        setPlayerState(PlaybackState.STARTED, BufferingState.INACTIVE, SeekingState.INACTIVE)
                    }

                    PlayerAdapter.EV_PLAYBACK_SEEK_START -> {
                        setPlayerState(PlaybackState.STARTED, BufferingState.INACTIVE, SeekingState.ACTIVE)
                    }

                    // Progress update: position, window duration and epoch time
                    PlayerAdapter.EV_PLAYBACK_RENDER_PROGRESS -> {
                        timeInWindowMs = lArg1
                        windowDurationMs = lArg2
                        epochTimeMs = lArg3
                        forEachListener {
                            // Example: lArg1 is 90000 and there is one break starting at 30000
                            // lasting 15000. That break ends at 45000, which is before 90000, so
                            // 15000 ms is counted and the position passed on becomes 75000.
                            val adDurations = advertBreakDurationsPriorTo(timeInWindowMs, adBreaks.toList())
                            val actualTimeDeprecatedAdBreaks = timeInWindowMs - adDurations
                            val adjustedTimeDeprecatedAdBreaks =
                                if (actualTimeDeprecatedAdBreaks < 0) 0L else actualTimeDeprecatedAdBreaks
                            // The window is reduced by the whole session's ad total, not only by
                            // breaks before the position: 600000 ms with 45000 ms of ads becomes
                            // 555000 ms.
                            val adjustedWindowDeprecatedAdBreaks = windowDurationMs - vodSessionAdsDuration
                            it.onProgressUpdate(
                                adjustedTimeDeprecatedAdBreaks,
                                adjustedWindowDeprecatedAdBreaks
                            )
                        }
                    }

                    // Also resets to idle, but unlike remote code 3 these codes do not emit
                    // onStreamEnded.
                    PlayerAdapter.EV_PLAYBACK_IDLE, PlayerAdapter.EV_PLAYBACK_DISPOSED -> {
                        setPlayerState(PlaybackState.IDLE, BufferingState.INACTIVE, SeekingState.INACTIVE)
                    }
                }
            }

            // Codes here are matched independently of onEvent's codes, so the same integer maps to
            // different states in the two methods and branches cannot be moved between them.
            override fun onRemoteMediaEvent(
                event: Int,
                lArg1: Long,
                lArg2: Long,
                lArg3: Long,
                sArg1: String?,
                sArg2: String?
            ) {
                logger.trace { "Remote event: $event" }
                when (event) {
                    1, 6 -> {
                        setPlayerState(PlaybackState.STARTED, BufferingState.INACTIVE, SeekingState.INACTIVE)
                    }

                    2 -> {
                        setPlayerState(PlaybackState.PAUSED, BufferingState.INACTIVE, SeekingState.INACTIVE)
                    }

                    // Only this code reports the end of the stream. It sets IDLE before calling
                    // onStreamEnded, so listeners get the state change first.
                    3 -> {
                        setPlayerState(PlaybackState.IDLE, BufferingState.INACTIVE, SeekingState.INACTIVE)
                        forEachListener { it.onStreamEnded() }
                    }

                    4 -> {
                        setPlayerState(PlaybackState.IDLE, BufferingState.INACTIVE, SeekingState.INACTIVE)
                    }

                    5 -> {
                        setPlayerState(PlaybackState.STARTED, BufferingState.ACTIVE, SeekingState.INACTIVE)
                    }

                    // LOADING is reached only through this code; none of onEvent's codes set it.
                    7 -> {
                        setPlayerState(PlaybackState.LOADING, BufferingState.INACTIVE, SeekingState.INACTIVE)
                    }
                }
            }
        }


    /**
     * Creates the [CastPlayerAdapter] that connects this player to the Cast session.
     */
    init {
       // Kotlin runs property initializers and init blocks in source order, and
       // playerAdapterListener is declared above this block. Moving this block above it would hand
       // the adapter a listener that is still null.
       castPlayerAdapter = CastPlayerAdapter(currentCastSession, playerAdapterListener, logger)
    }

    /**
     * Invokes [action] for each registered listener that is still alive.
     */
    private fun forEachListener(action: (Player.Listener) -> Unit) {
        // Iterates a snapshot array, so listeners may add or remove listeners during a callback
        // without a ConcurrentModificationException. References whose listener was collected are
        // skipped but stay in the list until a remove call prunes them.
        listeners.toTypedArray().forEach {
            it.get()?.let(action)
        }
    }

    /**
     * Handles ad related messages from the Cast receiver.
     */
    internal fun handleReceiverMessagesForPlayback(messageName: MessageName, messagePayload: Any? = null) {
        // Payload shape depends on the message. AD_BREAKS expects a List; the break, ad and
        // progress messages expect a Map or null; AD_ERROR expects an Error. A payload of another
        // type makes the cast throw ClassCastException, and messages not listed are ignored.
        when (messageName) {
            MessageName.AD_BREAKS -> {
                if (messagePayload != null) {
                    // Each AD_BREAKS list replaces the stored breaks and their total duration.
                    val adBreaks = toAdInfo((messagePayload as List<*>))
                    this.adBreaks.clear()
                    vodSessionAdsDuration = 0L
                    adBreaks.forEach {
                        this.adBreaks.add(it)
                        vodSessionAdsDuration += it.durationMs.toLong()
                    }
                    logger.debug { "Ad Breaks: $adBreaks" }

                }
            }

            MessageName.AD_BREAK_START -> {
                // A null payload still produces break-start notifications, with a null break.
                // AD_START, AD_PROGRESS_UPDATE and AD_END instead send nothing when their
                // converted info is null.
                val adBreak = if (messagePayload != null) {
                    toAdBreakInfo((messagePayload as Map<*, *>))
                } else {
                    null
                }
                logger.debug { "Ad Break Started: $adBreak" }
                // For every ad message, the deprecated single adEventListener is called before the
                // listeners in adListeners.
                adEventListener?.onAdBreakStart(adBreak)
                forEachAdListener { it.onAdBreakStart(adBreak) }
            }

            MessageName.AD_START -> {
                val adInfo = if (messagePayload != null) {
                    toAdInfo((messagePayload as Map<*, *>))
                } else {
                    null
                }
                if (adInfo != null) {
                    logger.debug { "Ad Started: $adInfo" }
                    adEventListener?.onAdStart(adInfo)
                    forEachAdListener { it.onAdStart(adInfo) }
                }
            }

            MessageName.AD_PROGRESS_UPDATE -> {
                val adProgressInfo = if (messagePayload != null) {
                    toAdProgressInfo((messagePayload as Map<*, *>))
                } else {
                    null
                }
                if (adProgressInfo != null) {
                    logger.debug { "Ad Progress Update: $adProgressInfo" }
                    adEventListener?.onAdPlaybackProgress(adProgressInfo)
                    forEachAdListener { it.onAdPlaybackProgress(adProgressInfo) }
                }
            }

            MessageName.AD_END -> {
                val adInfo = if (messagePayload != null) {
                    toAdInfo((messagePayload as Map<*, *>))
                } else {
                    null
                }
                if (adInfo != null) {
                    logger.debug { "Ad Ended: $adInfo" }
                    adEventListener?.onAdEnd(adInfo)
                    forEachAdListener { it.onAdEnd(adInfo) }
                }
            }

            MessageName.AD_BREAK_END -> {
                val adBreak = if (messagePayload != null) {
                    toAdBreakInfo((messagePayload as Map<*, *>))
                } else {
                    null
                }
                logger.debug { "Ad Break Ended: $adBreak" }
                adEventListener?.onAdBreakEnd(adBreak)
                forEachAdListener { it.onAdBreakEnd(adBreak) }
            }

            MessageName.AD_ERROR -> {
                adEventListener?.onAdError(messagePayload as Error)
                forEachAdListener { it.onAdError(messagePayload as Error) }
            }
            else -> {}
        }
    }

    /**
     * Load The Media and Metadata to play
     */
    fun loadMedia(castAsset: CastAsset, mediaMetadata: RemoteMediaMetadata) {
        castPlayerAdapter.loadMedia(castAsset, mediaMetadata)
    }

    /**
     * Releases only the adapter; listeners, ad breaks and timing fields are left as they are.
     */
    fun dispose() {
        castPlayerAdapter.dispose()
    }

    /**
     * Stop the Player Adapter.
     */
    override fun stop() {
        castPlayerAdapter.stop()
    }

    /**
     * Pause the Player Adapter.
     */
    override fun pause() {
        castPlayerAdapter.pause()
    }

    /**
     * Start the Player Adapter.
     */
    override fun play() {
        castPlayerAdapter.play()
    }

    /**
     * Seek back the player while in Cast Player Adapter.
     */
    override fun seekBack() {
        castPlayerAdapter.seekBack()
    }

    /**
     * Seek forward the player while in Cast Player Adapter.
     */
    override fun seekForward() {
        castPlayerAdapter.seekForward()
    }

    /**
     * Seek directly to the player's live edge.
     */
    override fun seekToLiveEdge() {
        castPlayerAdapter.seekToLiveEdge()
    }

    /**
     * Seek the receiver to a certain position [seekPoint] in reference to its media timeline.
     */
    override fun seek(seekPoint: Long, seekPreference: SeekPreference?) {
        // For non-live content the caller's seekPoint is in content time without ads, so ad time
        // is added back before the receiver seek. That ad total covers breaks ending at or before
        // seekPoint. Example:
        // seekPoint 60000 and one 15000 ms break ending at 45000 sends 75000.
        val adjustedSeekPoint = if (!isLive) {
             (seekPoint + advertBreakDurationsPriorTo(seekPoint, adBreaks.toList()))
        } else {
            seekPoint
        }

        // The preference is not forwarded: a non-null value only logs a warning, and the seek goes
        // ahead the same way.
        seekPreference?.let {
            logger.warn { "SeekPreferences are not applicable for casting." }
        }

        castPlayerAdapter.seek(adjustedSeekPoint)

    }

    /**
     * Load the media on the Player Adapter.
     */
    override fun load() {
        castPlayerAdapter.load()
    }


    /**
     * Sets the peak bitrate threshold for [type].
     *
     * @param [type] The track based media type.
     * @param [peakBitrate][TrackVariantInfo.bitrate] peak limit.
     */
    @Deprecated("Peak bitrate threshold is deprecated")
    override fun setPreferredPeakBitrateThreshold(type: TrackVariantInfo.Type, peakBitrate: Int) {
        castPlayerAdapter.setPreferredPeakBitrateThreshold(type, peakBitrate)
    }

    /**
     * Sets the preferred track variant for [type].
     *
     * @param [type] The track based media type.
     * @param [variantInfo] The preferred track variant.
     */
    override fun setPreferredTrackVariant(type: TrackVariantInfo.Type, variantInfo: TrackVariantInfo) {
        castPlayerAdapter.setPreferredTrackVariant(type, variantInfo)
    }

    override fun setPreferredBitrateThresholds(maxBitrate: Int, minBitrate: Int) {
        castPlayerAdapter.setPreferredBitrateThresholds(maxBitrate, minBitrate)
    }

    /**
     * @see Player.activeTrackVariant
     */
    override fun activeTrackVariant(type: TrackVariantInfo.Type): TrackVariantInfo {
        return castPlayerAdapter.activeTrackVariant(type)
    }

    /**
     * Checks whether auxiliary player listener is already registered or not.
     */
    private fun isAuxiliaryPlayerListenerRegistered(listener: Player.AuxiliaryListener): Boolean {
        // Matches with ==, so a listener whose equals reports it equal to a registered one counts
        // as already present. Cleared references never match.
        return auxiliaryListeners
                .any {
                    val playerListener = it.get()
                    playerListener != null && playerListener == listener
                }
    }

    /**
     * Checks whether player listener is already registered or not.
     */
    private fun isPlayerListenerRegistered(listener: Player.Listener): Boolean {
        return listeners
                .any {
                    val playerListener = it.get()
                    playerListener != null && playerListener == listener
                }
    }

    /**
     * @see CastPlayer.addListener
     */
    override fun addAuxiliaryListener(listener: Player.AuxiliaryListener) {
        // Duplicates are refused, so adding the same auxiliary listener twice registers it once.
        if (!isAuxiliaryPlayerListenerRegistered(listener)) {
            auxiliaryListeners.add(WeakReference(listener))
        }
    }

    /**
     * @see CastPlayer.addListener
     */
    override fun addListener(listener: Player.Listener) {
        // Only a WeakReference is kept. The caller must hold its own strong reference, or the
        // listener may be collected and silently stop getting callbacks.
        if (!isPlayerListenerRegistered(listener)) {
            listeners.add(WeakReference(listener))
        }
    }

    /**
     * @see Player.availableMimeType
     */
    override fun availableMimeType(type: TrackVariantInfo.Type): Array<String> {
        return castPlayerAdapter.availableMimeType(type)
    }

    /**
     * @see Player.availableTrackVariants
     */
    override fun availableTrackVariants(type: TrackVariantInfo.Type): Array<TrackVariantInfo> {
        return castPlayerAdapter.availableTrackVariants(type)
    }

    /**
     * @see Player.removeListener
     */
    override fun removeAuxiliaryListener(listener: Player.AuxiliaryListener) {
        // Besides the given listener, also removes every entry whose referent has been collected,
        // so each call cleans the list as a side effect.
        auxiliaryListeners
                .filter {
                    it.get() == null || it.get() == listener
                }
                .also {
                    auxiliaryListeners.removeAll(it)
                }
    }

    /**
     * @see Player.removeListener
     */
    override fun removeListener(listener: Player.Listener) {
        // Same pruning as for auxiliary listeners. Removing a listener that was never added still
        // drops dead references.
        listeners
                .filter {
                    it.get() == null || it.get() == listener
                }
                .also {
                    listeners.removeAll(it)
                }
    }

    /**
     * Disposes the adapter before notifying listeners, so callbacks run after the adapter has been
     * released. The error goes to player listeners only, not to ad listeners.
     */
    override fun abort(error: Error) {
        castPlayerAdapter.dispose()
        forEachListener { it.onError(error) }
    }

    override fun send(
        streamTimelineEvent: StreamTimelineEvent,
        suggestedAction: Action,
        streamTimelineMetadata: StreamTimelineMetadata?
    ) { }

    /**
     * @see Player.getThumbnail
     */
    override suspend fun getThumbnail(positionMs: Long, thumbnailHandler: (Bitmap?) -> Unit) { }

}

// Unset time value
private const val TIME_UNSET = -9223372036854775807L

/**
 * Sums the durations of the ad breaks that end before [seekPoint].
 */
fun advertBreakDurationsPriorTo(seekPoint: Long, adBreaks: List<AdInfo>): Long {
    // A break is counted when its end point is at or before seekPoint, and the sum adds each
    // counted break's durationMs. Example: breaks at 0+10000 and 60000+20000 with seekPoint 50000
    // count only the first, giving 10000.
    return adBreaks
            .filter {
                // Live breaks get TIME_UNSET as their end point, which is Long.MIN_VALUE + 1. They
                // are therefore counted for every seekPoint except Long.MIN_VALUE.
                val endPoint = if (it.isLive) {
                    TIME_UNSET
                } else {
                    // A non-positive duration gives a null end point, which the elvis turns into
                    // 0. Such a break counts for any seekPoint of zero or more and adds its own
                    // non-positive duration to the sum.
                    it.durationMs.takeIf {  duration -> duration > 0 }?.let { duration -> (it.adStartTimeOffsetMs + duration).toLong() }
                } ?: 0L
                endPoint <= seekPoint
            }
            .sumOf { it.durationMs.toLong() }
}
