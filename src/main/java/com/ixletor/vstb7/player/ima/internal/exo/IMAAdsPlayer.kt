/*
 * Wraps a content Player so it can also serve as an IMA ad player. Almost every playback, track
 * and playlist call passes straight through to that player, and ad handling is layered on top. At
 * construction it registers a state listener on the content player. For SSAI requests that have no
 * ad tag URL, it then builds the stream request URI with media3's
 * ImaServerSideAdInsertionUriBuilder. Finally it hands the request and its own ad event listener
 * to the content player's adapter through setAdsContext. Ad callbacks that come back are logged
 * and re-sent on the main thread, first to the deprecated adEventListener and then through
 * forEachAdListener.
 */
package com.ixletor.vstb7.player.ima.internal.exo

import android.graphics.Bitmap
import android.widget.FrameLayout

import androidx.media3.common.AdViewProvider
import androidx.media3.common.C
import androidx.media3.common.MediaMetadata
import androidx.media3.common.util.Assertions
import androidx.media3.exoplayer.ima.ImaServerSideAdInsertionUriBuilder

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.MediaPlaylistItem
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdComposedPlayer
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.AdInsertionType
import com.ixletor.vstb7.player.ad.AdProgressInfo
import com.ixletor.vstb7.player.ad.AdRequest
import com.ixletor.vstb7.player.ad.AdTrackingEvent
import com.ixletor.vstb7.player.ad.IMAAdUIVisibilityPreference
import com.ixletor.vstb7.player.ad.om.OpenMeasurementEventObserver
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.event.Action
import com.ixletor.vstb7.player.event.StreamTimelineEvent
import com.ixletor.vstb7.player.event.StreamTimelineMetadata
import com.ixletor.vstb7.player.ima.IMAPlayer
import com.ixletor.vstb7.player.ima.internal.getLogger
import com.ixletor.vstb7.player.ima.model.csai.CSAIAdsRequest
import com.ixletor.vstb7.player.ima.model.ssai.SSAIAdsRequest
import com.ixletor.vstb7.player.ima.model.ssai.live.LiveSSAIAdsRequest
import com.ixletor.vstb7.player.ima.model.ssai.vod.VodSSAIAdsRequest
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.internal.exo.ExoPlayerAdapter
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.PlayerContext
import com.ixletor.vstb7.player.model.ResizeMode
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.text.CaptionSettingsSelector

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * adUIVisibilityPreference is not stored; it is used only by setAdsContext during init.
 * contentPlayer and adRequest are kept for the life of the wrapper, and init may modify adRequest
 * in place. contentPlayer must also be an AdComposedPlayer, because cuePoints and adPlayerViews
 * cast it.
 */
internal class IMAAdsPlayer(private val contentPlayer: Player, private val adRequest: AdRequest, adUIVisibilityPreference: IMAAdUIVisibilityPreference? = null) : IMAPlayer,
        Player {
    /**
     * Runs on the main dispatcher. The SupervisorJob keeps a failed child coroutine from
     * cancelling the whole scope, so later ad events can still be launched on it.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private val logger = getLogger()

    /**
     * Derived from the request's runtime type on every read. Only a CSAIAdsRequest gives CSAI; any
     * other request type gives SSAI.
     */
    override val adInsertionType: AdInsertionType
        get() = if (adRequest is CSAIAdsRequest) AdInsertionType.CSAI else AdInsertionType.SSAI

    // Falls back to the content player's cue points while none are known
    override var cuePoints: List<Long> = emptyList()
        get() {
            // While the cached list is empty, each read asks the content player again. Once a
            // non-empty list has been stored it is kept and never refreshed. Example: a read while
            // the content player has no cue points returns an empty list and logs a warning; a
            // later read, after the content player reports [0, 600000], stores and returns that
            // list.
            if (field.isEmpty()) {
                // Kotlin's as cast throws ClassCastException here if contentPlayer is not an
                // AdComposedPlayer.
                field = (contentPlayer as AdComposedPlayer).cuePoints
            }

            // The warning is logged on every read that still finds no cue points, so it can repeat
            // many times.
            if (field?.isEmpty() == true) {
                logger.warn {
                    "the cue point list is empty"
                }
            }
            // Assigning an empty list through the setter puts the getter back into fallback mode,
            // and the next read goes to the content player again.
            return field
        }
    /**
     * Receives ad callbacks from the player adapter, which gets this object through setAdsContext
     * in init. Every callback logs and then launches on Dispatchers.Main.immediate. That
     * dispatcher runs inline when already on the main thread and otherwise posts to it, so
     * listeners always receive events on the main thread.
     */
    private val internalAdEventListener = object : AdEventListener {
        override fun onAdCuePointsAvailable(cuePoints: LongArray) {
            // An empty array is dropped here, so this path never announces an empty cue point set.
            if (cuePoints.isNotEmpty()) {
                coroutineScope.launch(Dispatchers.Main.immediate) {
                    // The deprecated single listener receives each event before forEachAdListener
                    // runs; every callback below keeps this same order.
                    adEventListener?.onAdCuePointsAvailable(cuePoints)
                    forEachAdListener { adEventListener ->
                        adEventListener?.onAdCuePointsAvailable(cuePoints)
                    }
                }
            }
        }

        override fun onAdBreakStart(adBreakInfo: AdBreakInfo?) {
            logger.trace {
                "Ad Break started"
            }

            // The break info is nullable. Only a non-null value is logged in detail, but null is
            // still forwarded to listeners unchanged.
            if (adBreakInfo != null) {
                logger.trace {
                    adBreakInfo.toString()
                }
            }
            coroutineScope.launch(Dispatchers.Main.immediate) {
                adEventListener?.onAdBreakStart(adBreakInfo)
                forEachAdListener { adEventListener ->
                    adEventListener?.onAdBreakStart(adBreakInfo)
                }
            }
        }

        override fun onAdPlaybackProgress(adProgresInfo: AdProgressInfo) {
            logger.trace {
                "Ad progress"
            }
            logger.trace {
                "Ad progress info: $adProgresInfo"
            }
            // The progress info is passed on as the same object to every listener, with no copy
            // made here.
            coroutineScope.launch(Dispatchers.Main.immediate) {
                adEventListener?.onAdPlaybackProgress(adProgresInfo)
                forEachAdListener { adEventListener ->
                    adEventListener?.onAdPlaybackProgress(adProgresInfo)
                }
            }
        }

        // As with onAdBreakStart, adBreakInfo may be null and is forwarded as is.
        override fun onAdBreakEnd(adBreakInfo: AdBreakInfo?) {
            logger.trace {
                "Ad Break finished"
            }
            coroutineScope.launch(Dispatchers.Main.immediate) {
                adEventListener?.onAdBreakEnd(adBreakInfo)
                forEachAdListener { adEventListener ->
                    adEventListener?.onAdBreakEnd(adBreakInfo)
                }
            }
        }

        override fun onAdStart(adInfo: AdInfo) {
            logger.trace {
                "Ad started"
            }
            logger.trace {
                "Ad info: $adInfo"
            }
            coroutineScope.launch(Dispatchers.Main.immediate) {
                adEventListener?.onAdStart(adInfo)
                forEachAdListener { adEventListener ->
                    adEventListener?.onAdStart(adInfo)
                }
            }
        }

        override fun onAdEnd(adInfo: AdInfo) {
            logger.trace {
                "Ad finished"
            }
            coroutineScope.launch(Dispatchers.Main.immediate) {
                adEventListener?.onAdEnd(adInfo)
                forEachAdListener { adEventListener ->
                    adEventListener?.onAdEnd(adInfo)
                }
            }
        }

        override fun onAdError(error: Error) {
            // Wraps the adapter's error in a new Error with a fixed code, so listeners see one
            // consistent top-level error. The original error stays reachable through
            // internalError, which is the value the trace log reads.
            val errorMessage = Error.create(266241, "Ad Playback failed. Please check top level error's internal error code for underlying failure reason.", internalError = error)
            logger.trace {
                "Ad Error: ${errorMessage.internalError?.errorMessage}"
            }

            coroutineScope.launch(Dispatchers.Main.immediate) {
                adEventListener?.onAdError(errorMessage)
                forEachAdListener { adEventListener ->
                    adEventListener?.onAdError(errorMessage)
                }
            }
        }

        override fun onAdTrackingEvent(adTrackingEvent: AdTrackingEvent) {
            logger.trace {
                "Ads Tracking Event: $adTrackingEvent"
            }
            coroutineScope.launch(Dispatchers.Main.immediate) {
                adEventListener?.onAdTrackingEvent(adTrackingEvent)
                forEachAdListener { adEventListener ->
                    adEventListener?.onAdTrackingEvent(adTrackingEvent)
                }
            }
        }
    }

    /**
     * Still invoked first by every internal ad callback and by the LOADED cue point path below.
     */
    @Deprecated("Use registerAdListener/unregisterAdListener functions instead")
    override var adEventListener: AdEventListener? = null
    override var omEventObserver: OpenMeasurementEventObserver? = null
    override var streamId: String? = null
    override var drmDelegate: DRMDelegate? = null

    /**
     * Registered on the content player in init. Besides the adapter's own cue point callback, it
     * also sends cue points to listeners each time the content player reports LOADED. Buffering
     * and seeking state are ignored.
     */
    private val internalPlayerListener = object : Player.Listener {
        override fun onStateChange(playbackState: PlaybackState, bufferingState: BufferingState, seekingState: SeekingState) {
            if (playbackState == PlaybackState.LOADED) {
                // Reads the getter once into a local, so the emptiness check and the launched
                // coroutine use the same list. It also means the getter's fallback and warning run
                // only once per event.
                val cuePoints = cuePoints
                if (cuePoints.isNotEmpty()) {
                    coroutineScope.launch(Dispatchers.Main.immediate) {
                        adEventListener?.onAdCuePointsAvailable(cuePoints.toLongArray())
                        // toLongArray builds a fresh array for each listener, so no two listeners
                        // share one array.
                        forEachAdListener { adEventListener ->
                            adEventListener.onAdCuePointsAvailable(cuePoints.toLongArray())
                        }
                    }
                }
            }
        }
    }

    /**
     * Weak references mean that registering a listener here does not keep it alive. The same list
     * object is exposed through adListeners, so callers add and remove entries on it directly.
     */
    private val adListeners_ = mutableListOf<WeakReference<AdEventListener>>()

    init {
        // Registered first, before the ad request is processed, so a LOADED state that follows
        // will reach internalPlayerListener.
        contentPlayer.addListener(internalPlayerListener)

        // Builds the SSAI stream request URI when no ad tag URL was supplied
        if (adRequest.adTagUrl == null && adRequest is SSAIAdsRequest) {

            // Each optional request field is applied only when non-null; otherwise the builder's
            // own default is left in place.
            val imaServerSideAdInsertionUriBuilder = ImaServerSideAdInsertionUriBuilder()
            adRequest.adsId?.let {
                imaServerSideAdInsertionUriBuilder.setAdsId(it)
            }
            adRequest.apiKey?.let {
                imaServerSideAdInsertionUriBuilder.setApiKey(it)
            }
            adRequest.contentUrl?.let {
                imaServerSideAdInsertionUriBuilder.setContentUrl(it)
            }
            adRequest.streamActivityMonitorId?.let {
                imaServerSideAdInsertionUriBuilder.setStreamActivityMonitorId(it)
            }
            adRequest.manifestSuffix?.let {
                imaServerSideAdInsertionUriBuilder.setManifestSuffix(it)
            }
            adRequest.adTagParameters?.let {
                // An empty map is skipped. The cast is unchecked because of erasure, so the map's
                // value types are not verified at this point.
                if (it.isNotEmpty()) {
                    @Suppress("UNCHECKED_CAST")
                    imaServerSideAdInsertionUriBuilder.setAdTagParameters(it as Map<String, String>)
                }
            }

            adRequest.loadMediaTimeoutMs?.let {
                // Long.toInt keeps only the low 32 bits. For example, 5000 stays 5000, but
                // 3,000,000,000 becomes -1,294,967,296.
                imaServerSideAdInsertionUriBuilder.setLoadVideoTimeoutMs(it.toInt())
            }

            // Only DASH and HLS are accepted. Any other format makes Assertions.checkState throw
            // IllegalStateException before a URI is built, so construction fails.
            when (adRequest.format) {
                MediaType.DASH -> imaServerSideAdInsertionUriBuilder.setFormat(C.CONTENT_TYPE_DASH)
                MediaType.HLS -> imaServerSideAdInsertionUriBuilder.setFormat(C.CONTENT_TYPE_HLS)
                else -> Assertions.checkState(false)
            }

            // A VOD request supplies a content source ID and video ID, while a live request
            // supplies an asset key and an optional auth token. An SSAI request of neither subtype
            // gets no stream identifiers here.
            when (adRequest) {
                is VodSSAIAdsRequest -> {
                    imaServerSideAdInsertionUriBuilder.setVideoId(adRequest.videoId)
                    imaServerSideAdInsertionUriBuilder.setContentSourceId(adRequest.contentSourceId)
                }
                is LiveSSAIAdsRequest -> {
                    imaServerSideAdInsertionUriBuilder.setAssetKey(adRequest.assetKey)
                    adRequest.authToken?.let {
                        imaServerSideAdInsertionUriBuilder.setAuthToken(it)
                    }
                }
            }

            // Writes the built URI back into the caller's request object, so anyone else holding
            // that request now sees an ad tag URL. A second wrapper built from the same request
            // would therefore skip this block.
            adRequest.adTagUrl =  imaServerSideAdInsertionUriBuilder.build().toString()
        }

        // Runs for every request type, after any URI building. The adapter therefore receives the
        // final adTagUrl, together with this wrapper's ad listener and the UI preference.
        contentPlayer.playerAdapter.setAdsContext(adRequest, internalAdEventListener, adUIVisibilityPreference)
    }

    override fun attachAdProviderView(adViewProvider: AdViewProvider) {
        // Only an ExoPlayerAdapter can take the view provider; with any other adapter type the
        // call does nothing.
        val adapter = contentPlayer.playerAdapter as? ExoPlayerAdapter
        adapter?.attachAdViewProvider(adViewProvider)
    }

    /**
     * Returns the live backing list rather than a copy, so changes made by callers alter this
     * wrapper's registered set directly.
     */
    override val adListeners: MutableList<WeakReference<AdEventListener>>
        get() = adListeners_

    /**
     * Uses the same AdComposedPlayer cast as cuePoints, and throws in the same way if the content
     * player is not one.
     */
    override val adPlayerViews: List<FrameLayout>?
        get() = (contentPlayer as AdComposedPlayer).adPlayerViews

    /**
     * From here to the end, properties and methods forward to contentPlayer and keep no state of
     * their own. Their behavior, threading and exceptions are those of the content player.
     */
    override var audioVolume: Float
        get() = contentPlayer.audioVolume
        set(value) {
            contentPlayer.audioVolume = value
        }

    override val streamInformation: StreamInformation?
        get() = contentPlayer.streamInformation

    override var audioVolumeMuted: Boolean
        get() = contentPlayer.audioVolumeMuted
        set(value) {
            contentPlayer.audioVolumeMuted = value
        }

    /**
     * The InterruptedException declaration on the getter is for Java callers; the wrapper adds no
     * handling of its own.
     */
    @get:Throws(InterruptedException::class)
    override var deviceAudioVolume: Int
        get() = contentPlayer.deviceAudioVolume
        set(value) {
            contentPlayer.deviceAudioVolume = value
        }

    @get:Throws(InterruptedException::class)
    override val deviceAudioMaxVolume: Int
        get() = contentPlayer.deviceAudioMaxVolume

    override val contentURL: String?
        get() = contentPlayer.contentURL

    override var subtitleBottomMarginPosition: Int
        get() = contentPlayer.subtitleBottomMarginPosition
        set(value) {
            contentPlayer.subtitleBottomMarginPosition = value
        }

    override val playbackState: PlaybackState
        get() = contentPlayer.playbackState

    override val bufferingState: BufferingState
        get() = contentPlayer.bufferingState

    override val seekingState: SeekingState
        get() = contentPlayer.seekingState

    override val currentTimeInWindowMs: Long
        get() = contentPlayer.currentTimeInWindowMs

    override val currentEpochTimeMs: Long
        get() = contentPlayer.currentEpochTimeMs

    override val currentWindowDurationMs: Long
        get() = contentPlayer.currentWindowDurationMs

    override val currentOffsetFromLiveEdgeMs: Long
        get() = contentPlayer.currentOffsetFromLiveEdgeMs

    @get:Throws(InterruptedException::class)
    override var playbackRateFactor: Float
        get() = contentPlayer.playbackRateFactor
        set(value) {
            contentPlayer.playbackRateFactor = value
        }

    override val playerView: FrameLayout?
        get() = contentPlayer.playerView

    /**
     * This is the same adapter that received setAdsContext in init, so callers reach the ad-aware
     * adapter through it.
     */
    override val playerAdapter: PlayerAdapter
        get() = contentPlayer.playerAdapter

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

    override val rawPlayer: Any?
        get() = contentPlayer.rawPlayer

    override suspend fun getThumbnail(positionMs: Long, thumbnailHandler: (Bitmap?) -> Unit) {
        contentPlayer.getThumbnail(positionMs, thumbnailHandler)
    }

    override fun getMaxSupportedSecuredDecoderInstances(mimeType: String, tunnelingMode: Boolean): Int {
        return contentPlayer.getMaxSupportedSecuredDecoderInstances(mimeType, tunnelingMode)
    }

    /**
     * Listeners are added straight onto the content player, next to the private
     * internalPlayerListener. removeListener here cannot reach that internal listener, since it is
     * never exposed.
     */
    override fun addListener(listener: Player.Listener) {
        contentPlayer.addListener(listener)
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

    /**
     * load, play, pause, the seeks and stop all act on the content player directly. Whatever
     * happens to ads during them comes from the adapter and the ads context it was given in init.
     */
    override fun load() {
        contentPlayer.load()
    }

    override fun play() {
        contentPlayer.play()
    }

    override fun pause() {
        contentPlayer.pause()
    }

    override fun seek(seekPoint: Long, seekPreference: SeekPreference?) {
        contentPlayer.seek(seekPoint, seekPreference)
    }

    override fun seekForward() {
        contentPlayer.seekForward()
    }

    override fun seekBack() {
        contentPlayer.seekBack()
    }

    override fun seekToLiveEdge() {
        contentPlayer.seekToLiveEdge()
    }

    override fun stop() {
        contentPlayer.stop()
    }

    override fun abort(error: Error) {
        contentPlayer.abort(error)
    }

    /**
     * Both isPlayingAd and playerContext come from the content player's own ad flag.
     */
    override val isPlayingAd: Boolean
        get() = contentPlayer.isPlayingAd

    override val isLive: Boolean
        get() = contentPlayer.isLive

    /**
     * Recomputed on every read: AD while the content player reports an ad playing, MAIN otherwise.
     */
    override val playerContext: PlayerContext get() {
        return if (contentPlayer.isPlayingAd) PlayerContext.AD else PlayerContext.MAIN
    }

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

    override fun updateMediaMetadata(mediaMetadata: MediaMetadata) {
        contentPlayer.updateMediaMetadata(mediaMetadata)
    }

    /**
     * New parameters go only to the adapter. The adRequest.adTagUrl built in init is left
     * unchanged.
     */
    override fun replaceAdTagParameters(adTagParameters: Map<String, String>) {
        contentPlayer.playerAdapter.replaceAdTagParameters(adTagParameters)
    }

    override fun activeTrackVariant(type: TrackVariantInfo.Type): TrackVariantInfo {
        return contentPlayer.activeTrackVariant(type)
    }

    override fun availableTrackVariants(type: TrackVariantInfo.Type): Array<TrackVariantInfo> {
        return contentPlayer.availableTrackVariants(type)
    }

    /**
     * Playlist calls pass through unchanged. The ad request and any cached cue points held here
     * are not reset when items are added, removed or replaced.
     */
    override fun addMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        contentPlayer.addMediaPlaylistItem(mediaPlaylistItem)
    }

    override fun addMediaPlaylistItemAt(index: Int, mediaPlaylistItem: MediaPlaylistItem) {
        contentPlayer.addMediaPlaylistItemAt(index, mediaPlaylistItem)
    }

    override fun addMediaPlaylistItems(mediaPlaylistItems: List<MediaPlaylistItem>) {
        contentPlayer.addMediaPlaylistItems(mediaPlaylistItems)
    }

    override fun addMediaPlaylistItemsAt(index: Int, mediaPlaylistItems: List<MediaPlaylistItem>) {
        contentPlayer.addMediaPlaylistItemsAt(index, mediaPlaylistItems)
    }

    override fun availableMimeType(type: TrackVariantInfo.Type): Array<String> {
        return contentPlayer.availableMimeType(type)
    }

    override fun clearMediaPlaylist() {
        contentPlayer.clearMediaPlaylist()
    }

    override fun getAllMediaPlaylistItems(): List<MediaPlaylistItem>? {
        return contentPlayer.getAllMediaPlaylistItems()
    }

    /**
     * Language lists come from the content player; this wrapper neither filters nor caches them.
     */
    override fun getAvailableAudioLanguages(): List<String> = contentPlayer.getAvailableAudioLanguages()


    override fun getAvailableSubtitleLanguages(): List<String> = contentPlayer.getAvailableSubtitleLanguages()

    override fun getCurrentMediaPlaylistItem(): MediaPlaylistItem? = contentPlayer.getCurrentMediaPlaylistItem()

    override fun getCurrentMediaPlaylistItemIndex(): Int = contentPlayer.getCurrentMediaPlaylistItemIndex()

    override fun getMediaPlaylistItemAt(index: Int): MediaPlaylistItem? {
        return contentPlayer.getMediaPlaylistItemAt(index)
    }

    override fun getMediaPlaylistItemCount(): Int {
        return contentPlayer.getMediaPlaylistItemCount()
    }

    override fun getNextMediaPlaylistItemIndex(): Int = contentPlayer.getNextMediaPlaylistItemIndex()

    override fun getPreviousMediaPlaylistItemIndex(): Int {
        return contentPlayer.getPreviousMediaPlaylistItemIndex()
    }

    override fun getThumbnailUrl(positionMs: Long): String? {
        return contentPlayer.getThumbnailUrl(positionMs)
    }

    override fun hasNextMediaPlaylistItem(): Boolean {
        return contentPlayer.hasNextMediaPlaylistItem()
    }

    override fun hasPreviousMediaPlaylistItem(): Boolean {
        return contentPlayer.hasPreviousMediaPlaylistItem()
    }

    override fun moveMediaPlaylistItem(currentIndex: Int, newIndex: Int) {
        contentPlayer.moveMediaPlaylistItem(currentIndex, newIndex)
    }

    override fun removeMediaPlaylistItem(index: Int) {
        contentPlayer.removeMediaPlaylistItem(index)
    }

    override fun removeMediaPlaylistItems(fromIndex: Int, toIndex: Int) {
        contentPlayer.removeMediaPlaylistItems(fromIndex, toIndex)
    }

    override fun replaceMediaPlaylistItem(index: Int, mediaPlaylistItem: MediaPlaylistItem) {
        contentPlayer.replaceMediaPlaylistItem(index, mediaPlaylistItem)
    }

    /**
     * Index and position are passed through without bounds checks here, so range rules are those
     * of the content player.
     */
    override fun seekTo(mediaItemIndex: Int, positionMs: Long) {
        contentPlayer.seekTo(mediaItemIndex, positionMs)
    }

    override fun seekToNextMediaPlaylistItem() {
        contentPlayer.seekToNextMediaPlaylistItem()
    }

    override fun seekToPreviousMediaPlaylistItem() {
        contentPlayer.seekToPreviousMediaPlaylistItem()
    }

    override fun setCurrentPlayingIndex(index: Int) {
        contentPlayer.setCurrentPlayingIndex(index)
    }

    override fun setMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        contentPlayer.setMediaPlaylistItem(mediaPlaylistItem)
    }

    override fun setPreferredAudioLanguage(languageCode: String) {
        contentPlayer.setPreferredAudioLanguage(languageCode)
    }

    override fun setPreferredBitrateThresholds(maxBitrate: Int, minBitrate: Int) {
        contentPlayer.setPreferredBitrateThresholds(maxBitrate, minBitrate)
    }

    override fun setPreferredMimeTypes(type: TrackVariantInfo.Type, preferredMimeTypes: Array<String>) {
        contentPlayer.setPreferredMimeTypes(type, preferredMimeTypes)
    }

    @Deprecated("Replaced with setPreferredBitrateThresholds")
    override fun setPreferredPeakBitrateThreshold(type: TrackVariantInfo.Type, peakBitrate: Int) {
        contentPlayer.setPreferredPeakBitrateThreshold(type, peakBitrate)
    }

    override fun setPreferredSubtitleLanguage(languageCode: String) {
        contentPlayer.setPreferredSubtitleLanguage(languageCode)
    }

    override fun setPreferredTrackVariant(type: TrackVariantInfo.Type, variantInfo: TrackVariantInfo) {
        contentPlayer.setPreferredTrackVariant(type, variantInfo)
    }

    override fun setRepeatMode(enableRepeatMode: Boolean, repeatTimeline: Boolean) {
        contentPlayer.setRepeatMode(enableRepeatMode, repeatTimeline)
    }

    /**
     * shuffledIndices and randomSeed are passed through as given, nulls included.
     */
    override fun setShuffleMode(enableShuffleMode: Boolean, shuffledIndices: IntArray?, randomSeed: Long?) {
        contentPlayer.setShuffleMode(enableShuffleMode, shuffledIndices, randomSeed)
    }

    /**
     * Timeline events go to the content player as is; this wrapper adds no ad handling to them.
     */
    override fun send(streamTimelineEvent: StreamTimelineEvent, suggestedAction: Action, streamTimelineMetadata: StreamTimelineMetadata?) {
        contentPlayer.send(streamTimelineEvent, suggestedAction, streamTimelineMetadata)
    }
}
