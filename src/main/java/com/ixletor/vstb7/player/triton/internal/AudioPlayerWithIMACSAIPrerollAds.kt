/*
 * Wraps an audio player built by AudioPlayerBuilder so that, when an IMA client-side ad request is
 * given, a pre-roll ad plays before the audio content. Construction builds the internal player
 * once: with an ad request, the first playlist item is a bundled silent asset carrying the ad tag
 * URL, and the real content is appended after it. Without one, the content is the only item.
 * Nearly every Player member then forwards to that internal player, so playlist indices, listener
 * events and state all reflect the combined playlist. A few members use the Player interface's
 * default implementations instead of forwarding, and the seek helpers add live-stream and range
 * guards.
 */
package com.ixletor.vstb7.player.triton.internal

import android.content.Context
import android.graphics.Bitmap
import android.widget.FrameLayout

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.MediaPlaylistItem
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.audio.browser.AudioPlayerBuilder
import com.ixletor.vstb7.player.audio.browser.notification.PlayerNotificationProperties
import com.ixletor.vstb7.player.ad.AdComposedPlayer
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.om.OpenMeasurementEventObserver
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.event.Action
import com.ixletor.vstb7.player.event.StreamTimelineEvent
import com.ixletor.vstb7.player.event.StreamTimelineMetadata
import com.ixletor.vstb7.player.ima.model.csai.CSAIAdsRequest
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.ResizeMode
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.text.CaptionSettingsSelector
import com.ixletor.vstb7.util.getApplicationContext

/**
 * A wrapper [Player] for audio playback that supports Client-side Ad Insertion (CSAI) pre-roll ads using IMA.
 * All calls are delegated to an internal player built with [AudioPlayerBuilder].
 *
 * If [adRequest] is provided, a silent placeholder [MediaPlaylistItem] carrying the ad tag URL is set as the
 * first item and the audio content is appended after it.
 *
 * @param [playbackProperties] Configuration properties for playback.
 * @param [mediaPlaylistItem] The media item for the main audio content.
 * @param [adRequest] The ad request configuration for CSAI ads.
 * @param [repeatPlaybackOnStreamEnd] Whether playback repeats when the stream ends.
 * @param [logger] Logger object for this player instance.
 */
class AudioPlayerWithIMACSAIPrerollAds(
    override val playbackProperties: PlaybackProperties = PlaybackProperties(),
    private val mediaPlaylistItem: MediaPlaylistItem,
    private val adRequest: CSAIAdsRequest? = null,
    private val repeatPlaybackOnStreamEnd: Boolean = false,
    private val logger: Logger = defaultPlayerLogger,
    private val playerNotificationProperties: PlayerNotificationProperties? = null,
): AdComposedPlayer {

    /**
     * Read once during construction and used only to build the internal player. It is declared
     * above the init block, so Kotlin assigns it before prepareMediaSession runs.
     */
    private val appContext: Context = getApplicationContext()

    /**
     * Assigned exactly once, by prepareMediaSession during init. Every forwarding member reads it,
     * and none of them can run before construction finishes, so it is always initialised when
     * used.
     */
    private lateinit var internalPlayer: Player


    /**
     * Runs after the constructor properties and appContext are set, so the builder below sees the
     * final playbackProperties, logger and repeat flag.
     */
    init {
        prepareMediaSession()
    }

    private fun prepareMediaSession() {
        // Stays null when no adRequest was passed. That null then selects the content-only path
        // both when choosing the first item and when deciding whether to append.
        val adPlaylistItem = adRequest?.let {
            val mediaConfiguration = MediaPlaylistItem.BaseConfiguration(
                contentURL = "asset:///1-minute-of-silence.mp3",
                mediaType = MediaType.OTHER
            )
            // Only adTagUrl is copied from the CSAIAdsRequest; no other field of the request
            // reaches the playlist item.
            val adRequestConfiguration = MediaPlaylistItem.AdsConfiguration(
                adRequest = MediaPlaylistItem.AdsConfiguration.AdRequest(adTagUrl = it.adTagUrl),
            )
            // with makes the builder the receiver, so the adsConfiguration and build calls below
            // act on it, and build's result becomes the value of the let block.
            with(MediaPlaylistItem.Builder(
                baseConfiguration = mediaConfiguration
            )) {
                adsConfiguration(adRequestConfiguration)
                build()
            }
        }

        // The builder is configured with playbackProperties and logger first; the first playlist
        // item and the repeat flag are supplied inside the with block before build creates the
        // player.
        internalPlayer = with(AudioPlayerBuilder()
            .apply { this@AudioPlayerWithIMACSAIPrerollAds.playerNotificationProperties?.let { playerNotificationProperties(it) } }
            .playbackProperties(playbackProperties)
            .logger(logger)
        ) {
            // The labelled this is needed because the builder's own mediaPlaylistItem and
            // repeatPlaybackOnStreamEnd methods would otherwise shadow this class's properties of
            // the same names. With an ad, the placeholder becomes the first item.
            mediaPlaylistItem(adPlaylistItem ?: this@AudioPlayerWithIMACSAIPrerollAds.mediaPlaylistItem)
                .repeatPlaybackOnStreamEnd(this@AudioPlayerWithIMACSAIPrerollAds.repeatPlaybackOnStreamEnd)
                .build(appContext)
        }

        // append the audio content if the pre-roll ad is present
        if (adPlaylistItem != null) {
            // Produces the playlist [placeholder, content], so mediaPlaylistItemCount is 2 and the
            // content sits at index 1. Without an ad, the count is 1 and the content is at index
            // 0.
            internalPlayer.addMediaPlaylistItem(mediaPlaylistItem = this@AudioPlayerWithIMACSAIPrerollAds.mediaPlaylistItem)
        }

        // Logged only after the internal player exists and the playlist is complete.
        logger.trace { "Initializing Audio Player" }
    }

    /**
     * The ads are those of the internal player, which plays the pre-roll.
     */
    private val internalAdPlayer: AdComposedPlayer
        get() = internalPlayer as AdComposedPlayer

    override val adInsertionType get() = internalAdPlayer.adInsertionType

    override val adPlayerViews get() = internalAdPlayer.adPlayerViews

    override val playerContext get() = internalAdPlayer.playerContext

    @Deprecated("Use registerAdListener/unregisterAdListener functions instead")
    @Suppress("DEPRECATION")
    override var adEventListener: AdEventListener?
        get() = internalAdPlayer.adEventListener
        set(value) {
            internalAdPlayer.adEventListener = value
        }

    override var omEventObserver: OpenMeasurementEventObserver?
        get() = internalAdPlayer.omEventObserver
        set(value) {
            internalAdPlayer.omEventObserver = value
        }

    override val adListeners get() = internalAdPlayer.adListeners

    override var cuePoints: List<Long>
        get() = internalAdPlayer.cuePoints
        set(value) {
            internalAdPlayer.cuePoints = value
        }

    /**
     * Listeners go straight to the internal player, so they also receive events for the silent
     * placeholder item, not only for the content.
     */
    override fun addListener(listener: Player.Listener) {
        internalPlayer.addListener(listener)
    }

    override fun removeListener(listener: Player.Listener) {
        internalPlayer.removeListener(listener)
    }

    override fun addAuxiliaryListener(listener: Player.AuxiliaryListener) {
        internalPlayer.addAuxiliaryListener(listener)
    }

    override fun removeAuxiliaryListener(listener: Player.AuxiliaryListener) {
        internalPlayer.removeAuxiliaryListener(listener)
    }

    override val playerAdapter: PlayerAdapter
        get() = internalPlayer.playerAdapter

    override val playerView: FrameLayout?
        get() = internalPlayer.playerView

    override val subtitleView: FrameLayout?
        get() = internalPlayer.subtitleView

    override fun activeTrackVariant(type: TrackVariantInfo.Type): TrackVariantInfo =
        internalPlayer.activeTrackVariant(type)

    override fun availableTrackVariants(type: TrackVariantInfo.Type): Array<TrackVariantInfo> =
        internalPlayer.availableTrackVariants(type)

    override var deviceAudioVolume: Int
        get() = internalPlayer.deviceAudioVolume
        set(value) {
            internalPlayer.deviceAudioVolume = value
        }

    @get:Throws(InterruptedException::class)
    override val deviceAudioMaxVolume: Int
        get() = internalPlayer.deviceAudioMaxVolume

    /**
     * Uses the Player interface's default implementation rather than the internal player; the same
     * holds for availableSubtitleLanguages below.
     */
    override fun getAvailableAudioLanguages(): List<String> = super.getAvailableAudioLanguages()

    override fun getAvailableSubtitleLanguages(): List<String> = super.getAvailableSubtitleLanguages()

    @Deprecated("Deprecated")
    override fun setPreferredPeakBitrateThreshold(type: TrackVariantInfo.Type, threshold: Int) {
        super.setPreferredPeakBitrateThreshold(type, threshold)
    }

    /**
     * Not forwarded: the interface default handles bitrate thresholds, so the internal player is
     * not told about them here.
     */
    override fun setPreferredBitrateThresholds(lowThreshold: Int, highThreshold: Int) {
        super.setPreferredBitrateThresholds(lowThreshold, highThreshold)
    }

    override fun setPreferredTrackVariant(type: TrackVariantInfo.Type, variantInfo: TrackVariantInfo) {
        internalPlayer.setPreferredTrackVariant(type, variantInfo)
    }

    override fun getMaxSupportedSecuredDecoderInstances(mimeType: String, secure: Boolean): Int =
        super.getMaxSupportedSecuredDecoderInstances(mimeType, secure)

    override var preferredAudioMimeTypes: Array<String>?
        get() = internalPlayer.preferredAudioMimeTypes
        set(value) {
            internalPlayer.preferredAudioMimeTypes = value
        }

    override var preferredVideoMimeTypes: Array<String>?
        get() = null
        set(value) {
            internalPlayer.preferredVideoMimeTypes = value
        }

    override fun availableMimeType(type: TrackVariantInfo.Type): Array<String> =
        internalPlayer.availableMimeType(type)

    /**
     * Handled by the interface default, unlike the preferredAudioMimeTypes property above, which
     * is forwarded.
     */
    override fun setPreferredMimeTypes(type: TrackVariantInfo.Type, mimeTypes: Array<String>) {
        super.setPreferredMimeTypes(type, mimeTypes)
    }

    /**
     * Stream timeline events pass through unchanged; this class adds no handling of its own.
     */
    override fun send(streamTimelineEvent: StreamTimelineEvent,
                      suggestedAction: Action,
                      streamTimelineMetadata: StreamTimelineMetadata?) {
        internalPlayer.send(streamTimelineEvent, suggestedAction, streamTimelineMetadata)
    }

    override var drmDelegate: DRMDelegate?
        get() = null
        set(value) { internalPlayer.drmDelegate = value }

    override val currentEpochTimeMs: Long
        get() = internalPlayer.currentEpochTimeMs

    override val contentURL: String?
        get() = internalPlayer.contentURL

    override val playbackState: PlaybackState
        get() = internalPlayer.playbackState

    /**
     * Forwarded as-is. The ad placeholder is built only during construction, so items set or added
     * later through this class get no pre-roll.
     */
    override fun setMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        internalPlayer.setMediaPlaylistItem(mediaPlaylistItem)
    }

    override fun load() {
        internalPlayer.load()
    }

    override fun play() {
        internalPlayer.play()
    }

    override fun pause() {
        internalPlayer.pause()
    }

    override fun abort(error: Error) {
        internalPlayer.abort(error)
    }

    override fun stop() {
        internalPlayer.stop()
    }

    override val isLive: Boolean
        get() = internalPlayer.isLive
    override val bufferingState: BufferingState
        get() = internalPlayer.bufferingState
    override val seekingState: SeekingState
        get() = internalPlayer.seekingState
    override val isPlayingAd: Boolean
        get() = internalPlayer.isPlayingAd
    override val currentTimeInWindowMs: Long
        get() = internalPlayer.currentTimeInWindowMs

    override val currentOffsetFromLiveEdgeMs: Long
        get() = internalPlayer.currentOffsetFromLiveEdgeMs
    override var resizeMode: ResizeMode
        get() = internalPlayer.resizeMode
        set(value) { internalPlayer.resizeMode = value }
    override val currentWindowDurationMs: Long
        get() = internalPlayer.currentWindowDurationMs

    /**
     * Seeks are dropped silently while the stream is live; for on-demand audio the call is
     * forwarded with its preference unchanged.
     */
    override fun seek(seekPoint: Long, seekPreference: SeekPreference?) {
        if (!internalPlayer.isLive) {
            internalPlayer.seek(seekPoint, seekPreference)
        }
    }

    /**
     * Does nothing when the stream is live or preferredSeekBackIncrementMs is null. The target is
     * clamped at zero and seeks exactly. Example: position 4000 with increment 10000 gives -6000,
     * which becomes 0; position 30000 gives 20000.
     */
    override fun seekBack() {
        if (!internalPlayer.isLive) {
            playbackProperties.preferredSeekBackIncrementMs?.let {
                val seekBackPositionMs = internalPlayer.currentTimeInWindowMs
                internalPlayer.seek(
                    seekPoint = (seekBackPositionMs - it.toLong()).takeIf { it >= 0 } ?: 0L,
                    seekPreference = SeekPreference.EXACT
                )
            }
        }
    }

    /**
     * Both thumbnail methods use the interface defaults and never query the internal player.
     */
    override suspend fun getThumbnail(
        positionMs: Long,
        onThumbnailAvailable: (thumbnail: Bitmap?) -> Unit
    ) = super.getThumbnail(positionMs, onThumbnailAvailable)

    override fun getThumbnailUrl(positionMs: Long): String? =
        super.getThumbnailUrl(positionMs)

    /**
     * Does nothing when the stream is live or preferredSeekForwardIncrementMs is null. The target
     * is capped at currentWindowDurationMs, which is itself read from the internal player.
     * Example: position 50000 plus 15000 gives 65000; with a 60000 window, the seek goes to 60000.
     */
    override fun seekForward() {
        if (!internalPlayer.isLive) {
            playbackProperties.preferredSeekForwardIncrementMs?.let {
                val seekBackPositionMs = internalPlayer.currentTimeInWindowMs
                val seekPosition = seekBackPositionMs + it.toLong()
                internalPlayer.seek(
                    seekPoint = if (seekPosition > currentWindowDurationMs) currentWindowDurationMs else seekPosition,
                    seekPreference = SeekPreference.EXACT
                )
            }
        }
    }

    /**
     * Uses the interface default rather than forwarding to the internal player.
     */
    override fun seekToLiveEdge() {
        super.seekToLiveEdge()
    }

    override val streamInformation: StreamInformation?
        get() = internalPlayer.streamInformation
    /**
     * All index values come from the internal playlist, so when a pre-roll is present they count
     * the placeholder at index 0.
     */
    override fun getCurrentMediaPlaylistItemIndex(): Int = internalPlayer.getCurrentMediaPlaylistItemIndex()
    override fun getNextMediaPlaylistItemIndex(): Int = internalPlayer.getNextMediaPlaylistItemIndex()
    override fun getPreviousMediaPlaylistItemIndex(): Int = internalPlayer.getPreviousMediaPlaylistItemIndex()
    override fun getMediaPlaylistItemCount(): Int = internalPlayer.getMediaPlaylistItemCount()
    override val captionSettingsSelector: CaptionSettingsSelector
        get() = internalPlayer.captionSettingsSelector
    override val rawPlayer: Any?
        get() = internalPlayer.rawPlayer
    override fun addMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        internalPlayer.addMediaPlaylistItem(mediaPlaylistItem)
    }

    /**
     * Moves, removals and replacements act on the internal playlist. Index 0 can therefore be the
     * ad placeholder, and removing or moving it changes whether the pre-roll plays.
     */
    override fun moveMediaPlaylistItem(currentIndex: Int, newIndex: Int) {
        internalPlayer.moveMediaPlaylistItem(currentIndex, newIndex)
    }

    override fun getMediaPlaylistItemAt(index: Int): MediaPlaylistItem? =
        internalPlayer.getMediaPlaylistItemAt(index)

    override fun removeMediaPlaylistItems(fromIndex: Int, toIndexExclusive: Int) {
        internalPlayer.removeMediaPlaylistItems(fromIndex, toIndexExclusive)
    }

    override fun replaceMediaPlaylistItem(index: Int, mediaPlaylistItem: MediaPlaylistItem) {
        internalPlayer.replaceMediaPlaylistItem(index, mediaPlaylistItem)
    }

    override fun getCurrentMediaPlaylistItem(): MediaPlaylistItem? = internalPlayer.getCurrentMediaPlaylistItem()
    override fun getAllMediaPlaylistItems(): List<MediaPlaylistItem>? = internalPlayer.getAllMediaPlaylistItems()

    /**
     * Clears the placeholder along with the content.
     */
    override fun clearMediaPlaylist() {
        internalPlayer.clearMediaPlaylist()
    }

    override fun addMediaPlaylistItemAt(index: Int, mediaPlaylistItem: MediaPlaylistItem) {
        internalPlayer.addMediaPlaylistItemAt(index, mediaPlaylistItem)
    }

    override fun removeMediaPlaylistItem(index: Int) {
        internalPlayer.removeMediaPlaylistItem(index)
    }

    override fun hasNextMediaPlaylistItem(): Boolean =
        internalPlayer.hasNextMediaPlaylistItem()

    override fun hasPreviousMediaPlaylistItem(): Boolean =
        internalPlayer.hasPreviousMediaPlaylistItem()

    override fun seekToNextMediaPlaylistItem() {
        internalPlayer.seekToNextMediaPlaylistItem()
    }

    override fun seekToPreviousMediaPlaylistItem() {
        internalPlayer.seekToPreviousMediaPlaylistItem()
    }

    override var subtitleBottomMarginPosition: Int
        get() = -1
        set(value) { internalPlayer.subtitleBottomMarginPosition = value }

    override fun setPreferredAudioLanguage(language: String) {
        super.setPreferredAudioLanguage(language)
    }

    override fun setPreferredSubtitleLanguage(language: String) {
        super.setPreferredSubtitleLanguage(language)
    }

    override fun updateMediaMetadata(mediaMetadata: androidx.media3.common.MediaMetadata) {
        internalPlayer.updateMediaMetadata(mediaMetadata)
    }

    /**
     * The Throws annotation only adds a Java throws clause to the getter, so Java callers must
     * handle InterruptedException. The setter forwards without it.
     */
    @get:Throws(InterruptedException::class)
    override var playbackRateFactor: Float
        get() = internalPlayer.playbackRateFactor
        set(value) {
            internalPlayer.playbackRateFactor = value
        }

    override var audioVolumeMuted: Boolean
        get() = internalPlayer.audioVolumeMuted
        set(value) {
            internalPlayer.audioVolumeMuted = value
        }

    override var audioVolume: Float
        get() = internalPlayer.audioVolume
        set(value) {
            internalPlayer.audioVolume = value
        }

    /**
     * Shuffle order is applied by the internal player across the whole playlist, placeholder
     * included.
     */
    override fun setShuffleMode(
        enableShuffleMode: Boolean,
        shuffledIndices: IntArray?,
        seed: Long?
    ) {
        internalPlayer.setShuffleMode(enableShuffleMode, shuffledIndices, seed)
    }

    /**
     * Separate from repeatPlaybackOnStreamEnd, which was fixed when the internal player was built;
     * this switches repeat mode at runtime.
     */
    override fun setRepeatMode(
        enableRepeatMode: Boolean,
        isRepeatModeAllActive: Boolean
    ) {
        internalPlayer.setRepeatMode(enableRepeatMode, isRepeatModeAllActive)
    }

    override fun addMediaPlaylistItems(mediaPlaylistItems: List<MediaPlaylistItem>) {
        internalPlayer.addMediaPlaylistItems(mediaPlaylistItems)
    }

    override fun addMediaPlaylistItemsAt(index: Int, mediaPlaylistItems: List<MediaPlaylistItem>) {
        internalPlayer.addMediaPlaylistItemsAt(index, mediaPlaylistItems)
    }

    /**
     * Uses the interface default instead of the internal player, whereas seekTo below forwards
     * both the item index and the position.
     */
    override fun setCurrentPlayingIndex(index: Int) {
        super.setCurrentPlayingIndex(index)
    }

    override fun seekTo(mediaItemIndex: Int, positionMs: Long) {
        internalPlayer.seekTo(mediaItemIndex, positionMs)
    }
}
