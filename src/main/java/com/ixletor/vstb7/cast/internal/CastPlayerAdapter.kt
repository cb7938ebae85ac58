/*
 * Adapts a Cast session's remote media client to the player adapter contract, so the rest of the
 * player drives a receiver instead of a local player. Commands such as load, play, pause, seek,
 * volume, rate and stop are sent from a main-thread coroutine scope. Each pending result goes to a
 * small result callback that reports success events or errors to the listener. Receiver status
 * changes arrive through a client callback and become numbered remote media events. Track lists
 * are pulled from the receiver only after a successful load, so track queries depend on that load
 * completing first.
 */
package com.ixletor.vstb7.cast.internal

import android.widget.FrameLayout
import androidx.annotation.IntDef
import androidx.media3.session.MediaSession
import com.google.android.gms.cast.AdBreakInfo
import com.google.android.gms.cast.MediaError
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import com.ixletor.vstb7.cast.computeRemoteMediaClientPlaybackRate
import com.ixletor.vstb7.cast.model.CastAsset
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.PlayerContext
import com.ixletor.vstb7.player.model.ResizeMode
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.text.CaptionSettingsSelector
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The client is fetched asynchronously in init, so until that coroutine runs every command here
 * finds a null client and does nothing.
 */
internal class CastPlayerAdapter(
    private val castSession: CastSession,
    internal val listener: RemoteMediaEventListener,
    private val logger: Logger,
) : PlayerAdapter {
    //
    // Internal Data Classes
    //
    @JsonClass(generateAdapter = true)
    internal data class CastAssetWrapper(
        val castAsset: CastAsset
    )

    /**
     * Receives both the generic player events and the receiver state events produced in
     * onStatusUpdated.
     */
    interface RemoteMediaEventListener : PlayerAdapter.Listener {
        /**
         * Unused numeric arguments default to -1 and text ones to an empty string; the status
         * callback passes only the event code.
         */
        fun onRemoteMediaEvent(
            @RemoteMediaEvent event: Int,
            lArg1: Long = -1L,
            lArg2: Long = -1L,
            lArg3: Long = -1L,
            sArg1: String? = "",
            sArg2: String? = "",
        )
    }

    //
    // Annotation Classes
    //
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        CAST_EV_STARTED,
        CAST_EV_PAUSED,
        CAST_EV_ENDED,
        CAST_EV_IDLE,
        CAST_EV_BUFFERING_START,
        CAST_EV_BUFFERING_END,
        CAST_EV_LOADING,
        CAST_EV_UNKNOWN_EVENT,
    )
    /**
     * Source-retained IntDef, so it only lets lint check that event arguments are one of the
     * CAST_EV constants; it has no runtime effect.
     */
    internal annotation class RemoteMediaEvent

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        TRACK_TYPE_TEXT,
        TRACK_TYPE_AUDIO,
        TRACK_TYPE_VIDEO,
    )
    /**
     * Limits track type arguments to the three Cast media track type constants for lint; other
     * values still compile and map to UNKNOWN.
     */
    annotation class MediaTrackType

    //
    // Companion Objects
    //
    companion object {
        /**
         * Events are numbered from this base, giving STARTED = 1 up to UNKNOWN_EVENT = 8.
         */
        private const val CAST_EV_BASE = 0

        const val CAST_EV_STARTED = CAST_EV_BASE + 1 // play event
        const val CAST_EV_PAUSED = CAST_EV_BASE + 2 // pause event
        const val CAST_EV_ENDED =
            CAST_EV_BASE + 3 // receiver completed playing an item.
        const val CAST_EV_IDLE =
            CAST_EV_BASE + 4 // Receiver is idle or doing nothing.
        const val CAST_EV_BUFFERING_START =
            CAST_EV_BASE + 5 // receiver started buffering.
        const val CAST_EV_BUFFERING_END =
            CAST_EV_BASE + 6 // receiver ended buffering and can play video/audio.
        const val CAST_EV_LOADING = CAST_EV_BASE + 7
        const val CAST_EV_UNKNOWN_EVENT = CAST_EV_BASE + 8

        /**
         * Aliased to the Cast constants so getTrackVariantInfoType can compare raw MediaTrack
         * types directly.
         */
        private const val TRACK_TYPE_TEXT = MediaTrack.TYPE_TEXT
        private const val TRACK_TYPE_AUDIO = MediaTrack.TYPE_AUDIO
        private const val TRACK_TYPE_VIDEO = MediaTrack.TYPE_VIDEO
    }

    //
    // Properties
    //
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Filled only by getAllAvailableTracksFromReceiver after a successful load; reading it earlier
     * throws UninitializedPropertyAccessException, so each reader checks isInitialized first.
     */
    private lateinit var availableTracks: Array<TrackVariantInfo>

    /**
     * Holds the last track switched to successfully by setPreferredTrackVariant, which uses it to
     * leave out a track that is already active.
     */
    private lateinit var activeVariant: TrackVariantInfo

    /**
     * Registered on the client in init and unregistered in dispose; the Cast framework invokes it
     * as receiver status, metadata, queue and error updates arrive.
     */
    private val remoteMediaClientCallback = object : RemoteMediaClient.Callback() {
        override fun onAdBreakStatusUpdated() {
            logger.debug { "Updated ad break status information is received" }
        }

        override fun onMediaError(mediaError: MediaError) {
            logger.debug { "Media error is received: ${mediaError.toJson()}" }

            // A missing detailed code falls back to 999 and a missing reason to an empty string,
            // so an Error is always produced.
            val error = Error.create(
                mediaError.detailedErrorCode ?: 999,
                mediaError.reason ?: "",
                mediaError.customData?.toString()
            )

            listener.onError(error)
        }

        override fun onMetadataUpdated() {
            logger.debug { "Updated metadata is received" }
        }

        override fun onPreloadStatusUpdated() {
            logger.debug { "Updated player queue preload status information is received" }
        }

        override fun onQueueStatusUpdated() {
            logger.debug { "Updated player queue status information is received" }
        }

        override fun onSendingRemoteMediaRequest() {
            logger.debug { "Sending request to the receiver" }
        }

        // Turns the receiver's player state into one remote media event; a null status or a state
        // outside the listed ones emits no state event.
        override fun onStatusUpdated() {
            logger.debug { "Updated player status information is received" }
            when (remoteMediaClient?.mediaStatus?.playerState) {
                MediaStatus.PLAYER_STATE_UNKNOWN -> {
                    listener.onRemoteMediaEvent(CAST_EV_UNKNOWN_EVENT)
                }

                MediaStatus.PLAYER_STATE_PLAYING -> {
                    listener.onRemoteMediaEvent(CAST_EV_STARTED)
                }

                MediaStatus.PLAYER_STATE_PAUSED -> {
                    listener.onRemoteMediaEvent(CAST_EV_PAUSED)
                }

                // The idle reason is only logged; the listener receives the plain IDLE event
                // without it.
                MediaStatus.PLAYER_STATE_IDLE -> {
                    logger.debug { "Player Idle reason: ${remoteMediaClient?.mediaStatus?.idleReason}" }
                    listener.onRemoteMediaEvent(CAST_EV_IDLE)
                }

                MediaStatus.PLAYER_STATE_BUFFERING -> {
                    listener.onRemoteMediaEvent(CAST_EV_BUFFERING_START)
                }

                MediaStatus.PLAYER_STATE_LOADING -> {
                    listener.onRemoteMediaEvent(CAST_EV_LOADING)
                }
            }

            // Runs after the state event on every update, so the listener can get ENDED right
            // after, say, PAUSED when the approximate position equals the duration exactly, for
            // example both 60000 ms. With no media loaded both read 0, which is not an end.
            val duration = remoteMediaClient?.streamDuration ?: 0L
            if (duration > 0L && remoteMediaClient?.approximateStreamPosition == duration) {
                listener.onRemoteMediaEvent(CAST_EV_ENDED)
            }
        }
    }

    /**
     * Installed in init so the client reads ad break data and the ad-playing flag straight from
     * each media status.
     */
    private val remoteMediaClientAdsInfoCallback = object : RemoteMediaClient.ParseAdsInfoCallback {
        override fun parseAdBreaksFromMediaStatus(mediaStatus: MediaStatus): MutableList<AdBreakInfo> {
            // Returns an empty list rather than null when the status has no media info or no ad
            // breaks.
            return mediaStatus.mediaInfo?.adBreaks ?: arrayListOf()
        }

        override fun parseIsPlayingAdFromMediaStatus(mediaStatus: MediaStatus): Boolean {
            return mediaStatus.isPlayingAd
        }
    }

    /**
     * Added in init with a 1000 ms period, so the listener gets event 104 about once a second with
     * progress, duration and the current wall-clock time in milliseconds.
     */
    private val remoteMediaClientProgressListener =
        RemoteMediaClient.ProgressListener { progressMs, durationMs ->
            listener.onEvent(
                104,
                progressMs,
                durationMs,
                System.currentTimeMillis()
            )
        }

    /**
     * Null until the init coroutine sets it and again after dispose; all calls use safe calls, so
     * a null client turns commands into no-ops.
     */
    internal var remoteMediaClient: RemoteMediaClient? = null

    override var streamId: String? = null

    override var playbackProperties = PlaybackProperties()

    /**
     * Reports MAIN whenever no client is present or no ad is playing.
     */
    val playerContext: PlayerContext
        get() = if (remoteMediaClient?.isPlayingAd == true) {
            PlayerContext.AD
        } else {
            PlayerContext.MAIN
        }

    /**
     * Falls back to PLAYER_STATE_UNKNOWN when there is no client.
     */
    val playerState: Int
        get() = remoteMediaClient?.playerState ?: MediaStatus.PLAYER_STATE_UNKNOWN

    override fun getResizeMode(): ResizeMode = ResizeMode.FIT

    /**
     * No local views are offered; ads, video and subtitles are not rendered by this adapter.
     */
    override val adPlayerViews: List<FrameLayout>? = null

    override val playerView: FrameLayout? = null

    override val subtitleView: FrameLayout? = null

    override var repeatPlaybackOnStreamEnd: Boolean = false

    override var mediaSession: MediaSession? = null

    //
    // Initialization Block
    //
    init {
        // The scope runs on the main thread with a SupervisorJob, so one failed command does not
        // cancel later ones. Here it fetches the session's client and wires up the status
        // callback, ad parsing and progress listener.
        coroutineScope.launch {
            this@CastPlayerAdapter.remoteMediaClient = castSession.remoteMediaClient
            this@CastPlayerAdapter.remoteMediaClient?.registerCallback(
                remoteMediaClientCallback
            )
            this@CastPlayerAdapter.remoteMediaClient?.setParseAdsInfoCallback(
                remoteMediaClientAdsInfoCallback
            )
            this@CastPlayerAdapter.remoteMediaClient?.addProgressListener(
                remoteMediaClientProgressListener,
                1000L
            )

        }
    }

    //
    // Private Functions
    //
    private fun buildMediaInfo(
        castAsset: CastAsset,
        mediaMetadata: MediaMetadata,
        mediaTracks: List<MediaTrack>? = null,
    ): MediaInfo {
        // Wrapping the asset puts it under a single castAsset key in the JSON that becomes the
        // media item's custom data for the receiver.
        val json = Moshi
            .Builder()
            .build()
            .adapter(CastAssetWrapper::class.java)
            .toJson(CastAssetWrapper(castAsset))
        val customData = JSONObject(json)
        logger.trace { "Custom Data attached to cast asset: $customData" }

        logger.trace { "MediaMetadata attached to cast asset: $mediaMetadata" }

        // The platform asset's media ID is used as the content ID, which getContentURL later reads
        // back.
        val builder =
            MediaInfo.Builder(castAsset.platformAsset.mediaID)
                .setCustomData(customData)
                .setMetadata(mediaMetadata)

        // Tracks are attached only when given; buildMediaLoadRequest never passes any, so the
        // receiver reports its own tracks after load.
        mediaTracks?.let {
            builder.setMediaTracks(mediaTracks)
        }

        return builder.build()
    }

    private fun buildMediaLoadRequest(
        castAsset: CastAsset,
        mediaMetadata: MediaMetadata,
    ): MediaLoadRequestData {
        val mediaInfo = buildMediaInfo(castAsset, mediaMetadata)

        // Autoplay is on, so the receiver starts playing as soon as loading completes, and no
        // queue is sent.
        val mediaLoadRequestDataBuilder = MediaLoadRequestData.Builder()
            .setMediaInfo(mediaInfo)
            .setQueueData(null)
            .setAutoplay(true)

        // A value of -1 or lower leaves the start time to the receiver; 0 or more, for example
        // 30000, starts playback 30 s in.
        if (castAsset.platformAsset.initialPlaybackPositionMs > -1) {
            mediaLoadRequestDataBuilder.setCurrentTime(castAsset.platformAsset.initialPlaybackPositionMs)
        }

        return mediaLoadRequestDataBuilder.build()
    }

    /**
     * Replaces the cached track list with the receiver's current tracks; with no status or no
     * tracks it stores an empty array, which still counts as initialized.
     */
    internal fun getAllAvailableTracksFromReceiver() {
        val receiverTracks = arrayListOf<TrackVariantInfo>()
        remoteMediaClient?.mediaStatus?.mediaInfo?.mediaTracks?.forEach {
            receiverTracks.add(it.toTrackVariantInfo())
        }
        availableTracks = receiverTracks.toTypedArray()
    }

    /**
     * Any type code other than text, audio or video maps to UNKNOWN.
     */
    private fun getTrackVariantInfoType(@MediaTrackType mediaTrack: Int): TrackVariantInfo.Type {
        when (mediaTrack) {
            TRACK_TYPE_TEXT -> return TrackVariantInfo.Type.TEXT
            TRACK_TYPE_AUDIO -> return TrackVariantInfo.Type.AUDIO
            TRACK_TYPE_VIDEO -> return TrackVariantInfo.Type.VIDEO
        }

        return TrackVariantInfo.Type.UNKNOWN
    }

    /**
     * Logs only a definite failure; a null result or null status logs nothing, since null == false
     * is false.
     */
    internal fun logRemoteMediaClientCallStatus(result: RemoteMediaClient.MediaChannelResult?) {
        if (result?.status?.isSuccess == false) {
            logger.debug {
                "Status code: ${result.status?.statusCode}, Message: ${result.status?.statusMessage}"
            }
        }
    }

    /**
     * The numeric Cast track id is stored as a string, which activeTrackVariant and
     * setPreferredTrackVariant turn back into a Long; a null MIME type or language becomes an
     * empty string.
     */
    private fun MediaTrack.toTrackVariantInfo(): TrackVariantInfo {
        return TrackVariantInfo.Builder()
            .id(this.id.toString())
            .type(getTrackVariantInfoType(this.type))
            .mimeType(this.contentType ?: "")
            .languageCode(this.language ?: "")
            .build()
    }

    //
    // Public Functions from PlayerAdapter Interface
    //
    override fun activeTrackVariant(type: TrackVariantInfo.Type): TrackVariantInfo {
        // Returns the first cached track of the requested type whose id is among the receiver's
        // active ids. For example, active ids [2, 5] and an AUDIO track with id "5" yield that
        // track for AUDIO; active ids with no match give UNKNOWN.
        remoteMediaClient?.mediaStatus?.activeTrackIds?.let { trackIdList ->
            if (::availableTracks.isInitialized) availableTracks.forEach {
                if ((trackIdList.contains(it.id.toLong()) == true) && (it.type == type)) {
                    logger.info { "Active track: $it" }
                    return it
                }
            }

            logger.error { "Cannot get active variant information from receiver." }
            return TrackVariantInfo.UNKNOWN
        }

        // Means either the content is not yet loaded in Receiver or
        // there are no active tracks reported for the stream
        return TrackVariantInfo.NONE
    }

    /**
     * Collecting into a set drops duplicates, so two audio tracks that are both "audio/mp4" give
     * one entry; before tracks are fetched the result is an empty array.
     */
    override fun availableMimeType(type: TrackVariantInfo.Type): Array<String> {
        val mimeTypes: MutableSet<String> = mutableSetOf()

        if (::availableTracks.isInitialized) {
            availableTracks.filter { it.type == type }.forEach {
                mimeTypes.add(it.mimeType)
            }
        }

        return mimeTypes.toTypedArray()
    }

    /**
     * Before a successful load has filled availableTracks the result is an empty array.
     */
    override fun availableTrackVariants(type: TrackVariantInfo.Type): Array<TrackVariantInfo> {
        val tracks = if (::availableTracks.isInitialized) availableTracks.filter { it.type == type } else emptyList()
        logger.trace { "Available $type tracks: $tracks" }
        return tracks.toTypedArray()
    }

    /**
     * Main.immediate runs the cleanup at once when already on the main thread; clearing the client
     * turns later commands into no-ops, and event 110 is reported after unregistering.
     */
    override fun dispose() {
        coroutineScope.launch(Dispatchers.Main.immediate) {
            remoteMediaClient?.unregisterCallback(remoteMediaClientCallback)
            remoteMediaClient?.removeProgressListener(
                remoteMediaClientProgressListener
            )
            remoteMediaClient = null
            listener.onEvent(PlayerAdapter.EV_PLAYBACK_DISPOSED)
        }
    }

    override val captionSettingSelector: CaptionSettingsSelector
        get() = TODO("Not yet implemented")

    /**
     * Returns the content ID sent in buildMediaInfo, or an empty string when there is no client or
     * no media.
     */
    val contentURL: String
        get() = remoteMediaClient?.mediaInfo?.contentId ?: ""

    /**
     * Returns -1 when there is no client or no status.
     */
    override fun getPlaybackRate(): Float {
        return remoteMediaClient?.mediaStatus?.playbackRate?.toFloat() ?: -1f
    }

    /**
     * Exposes the Cast client itself, or null before init finishes and after dispose.
     */
    override val rawPlayer: Any?
        get() = remoteMediaClient

    override val isLive: Boolean
        get() = remoteMediaClient?.isLiveStream ?: false

    override val isPlaying: Boolean
        get() = remoteMediaClient?.isPlaying ?: false

    override val isPlayingAd: Boolean
        get() = remoteMediaClient?.isPlayingAd ?: false

    override val isPlayingAudioStream: Boolean
        get() = TODO("Not yet implemented")

    /**
     * Loading needs a CastAsset and metadata, so callers must use loadMedia instead.
     */
    override fun load() {
        throw java.lang.IllegalStateException("Should use [loadMedia] function instead")
    }

    /**
     * The request is built on the caller's thread and the load is sent from the main scope;
     * LoadMediaResultCallback fetches tracks once it succeeds.
     */
    fun loadMedia(castAsset: CastAsset, mediaMetadata: MediaMetadata) {
        val mediaLoadRequestData = buildMediaLoadRequest(castAsset, mediaMetadata)
        coroutineScope.launch {
            val result = remoteMediaClient?.load(mediaLoadRequestData)

            result?.setResultCallback(LoadMediaResultCallback(this@CastPlayerAdapter))
        }
    }

    override fun pause() {
        coroutineScope.launch {
            val result = remoteMediaClient?.pause()

            result?.setResultCallback(PauseResultCallback(this@CastPlayerAdapter))
        }
    }

    override fun play() {
        coroutineScope.launch {
            val result = remoteMediaClient?.play()

            result?.setResultCallback(PlayResultCallback(this@CastPlayerAdapter))
        }
    }

    /**
     * The seek preference is only warned about and otherwise ignored; playback resumes after the
     * seek.
     */
    override fun seek(seekPositionMs: Long, seekPreference: SeekPreference?) {
        seekPreference?.let { logger.warn { "Setting SeekPreference is not applicable during casting." } }
        val seekRequest = MediaSeekOptions.Builder()
            .setPosition(seekPositionMs)
            .setResumeState(RemoteMediaClient.RESUME_STATE_PLAY)
            .build()
        seek(seekRequest)
    }

    /**
     * Does nothing with no client or no preferred increment, and skips a seek that would go below
     * zero: position 10000 ms minus 15000 ms gives -5000, so no request is sent.
     */
    override fun seekBack() {
        remoteMediaClient?.let { client ->
            val preferredSeekBackIncrementMs =
                playbackProperties.preferredSeekBackIncrementMs?.toLong()
            preferredSeekBackIncrementMs?.let {
                val newPosition = client.approximateStreamPosition.minus(preferredSeekBackIncrementMs)
                if (newPosition >= 0) {
                    val seekRequest = MediaSeekOptions.Builder()
                        .setPosition(newPosition)
                        .setResumeState(RemoteMediaClient.RESUME_STATE_PLAY)
                        .build()
                    seek(seekRequest)
                }
            }
        }
    }

    /**
     * Skips a seek past the stream duration: 50000 ms plus 15000 ms is 65000, beyond a 60000 ms
     * duration, so nothing is sent. With no client or no increment it also does nothing.
     */
    override fun seekForward() {
        remoteMediaClient?.let { client ->
            val preferredSeekForwardIncrementMs =
                playbackProperties.preferredSeekForwardIncrementMs?.toLong()
            preferredSeekForwardIncrementMs?.let {
                val newPosition = client.approximateStreamPosition.plus(preferredSeekForwardIncrementMs)
                if (newPosition <= client.streamDuration) {
                    val seekRequest = MediaSeekOptions.Builder()
                        .setPosition(newPosition)
                        .setResumeState(RemoteMediaClient.RESUME_STATE_PLAY)
                        .build()
                    seek(seekRequest)
                }
            }
        }
    }

    override fun seekToLiveEdge() {
        // Seeking to infinity moves to the end of the seekable range, the live edge for live
        // streams, and resumes playing.
        val seekRequest = MediaSeekOptions.Builder()
            .setIsSeekToInfinite(true)
            .setResumeState(RemoteMediaClient.RESUME_STATE_PLAY)
            .build()
        seek(seekRequest)
    }

    /**
     * A volume of exactly 0 mutes the stream instead of setting a volume; any other value, for
     * example 0.5, unmutes the stream and is sent as the stream volume.
     */
    override var audioVolume: Float
        get() = super.audioVolume
        set(volume) {
        coroutineScope.launch {
            val result = if (volume == 0f) {
                remoteMediaClient?.setStreamMute(true)
            } else {
                remoteMediaClient?.setStreamMute(false)
                remoteMediaClient?.setStreamVolume(volume.toDouble())
            }

            result?.setResultCallback(SetAudioVolumeResultCallback(this@CastPlayerAdapter))
        }
    }

    override fun setPlaybackRate(rateFactor: Float) {
        // The rate is converted on the caller's thread before the request is sent from the main
        // scope.
        val rate = rateFactor.computeRemoteMediaClientPlaybackRate()

        coroutineScope.launch {
            val pendingResult =
                remoteMediaClient?.setPlaybackRate(rate)
            pendingResult?.setResultCallback(SetPlaybackRateResultCallback(this@CastPlayerAdapter))
        }
    }

    /**
     * Matches cached tracks by the variant's own type and language code, so every track sharing
     * that language and type is handled.
     */
    override fun setPreferredTrackVariant(
        type: TrackVariantInfo.Type,
        variantInfo: TrackVariantInfo
    ) {
        val filteredTracks = if (::availableTracks.isInitialized) availableTracks.filter {
            (it.type == variantInfo.type) && (it.languageCode == variantInfo.languageCode)
        } else emptyList()

        if (filteredTracks.isEmpty()) {
            logger.error { "Given Preferred Track not found." }
            return
        }

        // Track ids are collected across all matching tracks
        val trackList = arrayListOf<Long>()
        // One request is sent with all the ids gathered. For example, matches "3" and "4" with
        // active variant "3" reset the active variant to NONE and send [4].
        filteredTracks.forEach { trackVariantInfo ->
            if (::activeVariant.isInitialized) {
                if (activeVariant.id == trackVariantInfo.id) {
                    activeVariant = TrackVariantInfo.NONE
                } else {
                    trackList.add(trackVariantInfo.id.toLong())
                }
            } else {
                trackList.add(trackVariantInfo.id.toLong())
            }
        }

        remoteMediaClient?.setActiveMediaTracks(trackList.toLongArray())?.setResultCallback(
            object : ResultCallback<RemoteMediaClient.MediaChannelResult> {
                override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
                    // Only a successful switch updates activeVariant, to the last track sent or
                    // NONE when none was; a failure is logged and leaves it unchanged.
                    if (result.status.isSuccess) {
                        val trackVariantInfo = filteredTracks.lastOrNull {
                            trackList.contains(it.id.toLong())
                        } ?: TrackVariantInfo.NONE
                        logger.info { "Track set to: $trackVariantInfo" }

                        activeVariant = trackVariantInfo
                        return
                    }

                    logger.error { "Failed with status code: ${result.status.statusCode}" }
                }
            }
            )
    }

    /**
     * Once the stop request completes, whatever its outcome, a fresh status is requested and its
     * result goes to StopResultCallback.
     */
    override fun stop() {
        coroutineScope.launch(Dispatchers.Main.immediate) {
            remoteMediaClient?.let { client ->

                val pendingRequest = client.stop()

                pendingRequest.addStatusListener {
                    val statusRequest = client.requestStatus()
                    statusRequest.setResultCallback(StopResultCallback(this@CastPlayerAdapter))
                }
            }
        }
    }

    //
    // Private Functions
    //
    private fun seek(seekRequest: MediaSeekOptions) {
        // Every seek path ends here; Main.immediate sends the request at once when already on the
        // main thread, and SeekResultCallback reports the outcome.
        coroutineScope.launch(Dispatchers.Main.immediate) {
            val pendingResult = remoteMediaClient?.seek(seekRequest)
            pendingResult?.setResultCallback(SeekResultCallback(this@CastPlayerAdapter))
        }
    }
}
