/*
 * Wraps a content player so that ad events from the player adapter reach the registered ad
 * listeners, while playback calls go straight to the content player. The init block registers a
 * state listener on the content player, builds an SSAI stream URL when the ad request has none,
 * and then hands the request and the internal ad listener to the adapter. Adapter callbacks and
 * the LOADED state change are each relayed in a coroutine on the main dispatcher, first to the
 * single deprecated listener and then to the listener list. The cue-point list is filled lazily
 * from the content player.
 */
package com.ixletor.vstb7.player.ima.internal

import android.graphics.Bitmap
import android.widget.FrameLayout
import com.google.android.exoplayer2.ext.ima.ImaServerSideAdInsertionUriBuilder
import com.google.android.exoplayer2.util.Assertions
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdComposedPlayer
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.AdProgressInfo
import com.ixletor.vstb7.player.ad.AdRequest
import com.ixletor.vstb7.player.ad.AdTrackingEvent
import com.ixletor.vstb7.player.ad.om.OpenMeasurementEventObserver
import com.ixletor.vstb7.player.event.Action
import com.ixletor.vstb7.player.event.StreamTimelineEvent
import com.ixletor.vstb7.player.event.StreamTimelineMetadata
import com.ixletor.vstb7.player.ima.model.ssai.SSAIAdsRequest
import com.ixletor.vstb7.player.ima.model.ssai.live.LiveSSAIAdsRequest
import com.ixletor.vstb7.player.ima.model.ssai.vod.VodSSAIAdsRequest
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.PlayerContext
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.player.model.TrackVariantInfo
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * IMAAds implementation of ads composed player
 *
 * Player members that are not overridden here are delegated to the content player.
 * */
class IMAAdsPlayer(
    private val contentPlayer: Player,
    private val adRequest: AdRequest
) : AdComposedPlayer, Player by contentPlayer {

    @Deprecated("Use registerAdListener/unregisterAdListener functions instead")
    override var adEventListener: AdEventListener? = null

    /**
     * SupervisorJob keeps a listener that throws inside one launched coroutine from cancelling the
     * scope, so later ad events are still delivered.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Cue points of the ad breaks.
     *
     * While the list is empty it is fetched from the content player.
     */
    override var cuePoints: List<Long> = emptyList()
        get() {
            // A non-empty value is kept once read, so the content player is asked again only while
            // the list stays empty; assigning an empty list through the setter turns the lookup
            // back on.
            if (field.isEmpty()) {
                // The content player must also implement AdComposedPlayer, or this cast throws
                // ClassCastException.
                field = (contentPlayer as AdComposedPlayer).cuePoints
            }
            if (field.isEmpty()) {
                logger.warn { "the cue point list is empty" }
            }
            return field
        }
        set(value) {
            field = value
        }

    override var omEventObserver: OpenMeasurementEventObserver? = null

    override val adListeners: MutableList<WeakReference<AdEventListener>> = mutableListOf()

    override fun getPlayerContext(): PlayerContext {
        // Returns AD only while the content player reports an ad playing, and MAIN otherwise.
        return if (contentPlayer.isPlayingAd()) PlayerContext.AD else PlayerContext.MAIN
    }

    override fun getAdPlayerViews(): List<FrameLayout> {
        // Ad views come from the content player and need the same AdComposedPlayer cast as the cue
        // points.
        return (contentPlayer as AdComposedPlayer).getAdPlayerViews()
    }

    /**
     * Receives callbacks from the player adapter after init passes it to setAdsContext, and relays
     * each one to the deprecated listener and then to the listener list.
     */
    private val internalAdEventListener = object : AdEventListener {
        override fun onAdCuePointsAvailable(cuePoints: LongArray) {
            // An empty cue-point array is dropped, so listeners only ever get a non-empty list
            // from this callback.
            if (cuePoints.isNotEmpty()) {
                // Main.immediate runs the relay in place when the callback already arrives on the
                // main thread, and posts it to the main thread otherwise, so listeners always run
                // on the main thread.
                coroutineScope.launch(Dispatchers.Main.immediate) {
                    adEventListener?.onAdCuePointsAvailable(cuePoints)
                    forEachAdListener { it.onAdCuePointsAvailable(cuePoints) }
                }
            }
        }

        override fun onAdBreakStart(adBreakInfo: AdBreakInfo?) {
            logger.trace { "Ad Break started" }
            // The break info may be null, and it is forwarded to listeners unchanged.
            adBreakInfo?.let {
                logger.trace { it.toString() }
            }
            coroutineScope.launch(Dispatchers.Main.immediate) {
                adEventListener?.onAdBreakStart(adBreakInfo)
                forEachAdListener {
                    it.onAdBreakStart(adBreakInfo)
                }
            }
        }

        override fun onAdBreakEnd(adBreakInfo: AdBreakInfo?) {
            logger.trace { "Ad Break finished" }
            coroutineScope.launch(Dispatchers.Main.immediate) {
                adEventListener?.onAdBreakEnd(adBreakInfo)
                forEachAdListener {
                    it.onAdBreakEnd(adBreakInfo)
                }
            }
        }

        override fun onAdStart(adInfo: AdInfo) {
            logger.trace { "Ad started" }
            logger.trace { "Ad info: $adInfo" }
            coroutineScope.launch(Dispatchers.Main.immediate) {
                adEventListener?.onAdStart(adInfo)
                forEachAdListener {
                    it.onAdStart(adInfo)
                }
            }
        }

        override fun onAdEnd(adInfo: AdInfo) {
            logger.trace { "Ad finished" }
            coroutineScope.launch(Dispatchers.Main.immediate) {
                adEventListener?.onAdEnd(adInfo)
                forEachAdListener {
                    it.onAdEnd(adInfo)
                }
            }
        }

        override fun onAdError(error: Error) {
            logger.trace { "Ads Error: ${error.errorMessage}" }
            coroutineScope.launch(Dispatchers.Main.immediate) {
                adEventListener?.onAdError(error)
                forEachAdListener {
                    it.onAdError(error)
                }
            }
        }

        override fun onAdPlaybackProgress(adProgresInfo: AdProgressInfo) {
            // Ad progress is not forwarded to the listeners
        }

        override fun onAdTrackingEvent(adTrackingEvent: AdTrackingEvent) {
            logger.trace { "Ads Tracking Event: $adTrackingEvent" }
            coroutineScope.launch(Dispatchers.Main.immediate) {
                adEventListener?.onAdTrackingEvent(adTrackingEvent)
                forEachAdListener {
                    it.onAdTrackingEvent(adTrackingEvent)
                }
            }
        }
    }

    /**
     * The internal player listener
     */
    private val internalPlayerListener = object : Player.Listener {
        // Republishes the cue points once the content reaches LOADED, because the adapter's own
        // cue-point callback may not be the only source of the list.
        override fun onStateChange(
            playbackState: PlaybackState,
            bufferingState: BufferingState,
            seekingState: SeekingState
        ) {
            if (PlaybackState.LOADED == playbackState) {
                // Reading the property here triggers the lazy fetch, and the local copy keeps the
                // list seen by the coroutine fixed even if the property changes before it runs.
                val cuePoints = cuePoints
                if (cuePoints.isNotEmpty()) {
                    coroutineScope.launch(Dispatchers.Main.immediate) {
                        adEventListener?.onAdCuePointsAvailable(cuePoints.toLongArray())
                        forEachAdListener {
                            // toLongArray is called once per listener, so each listener gets its
                            // own array and none can change another's copy.
                            it.onAdCuePointsAvailable(cuePoints.toLongArray())
                        }
                    }
                }
            }
        }
    }

    init {
        // The listener is added before setAdsContext, so a LOADED state reached after ads are set
        // up is not missed.
        contentPlayer.addListener(internalPlayerListener)
        // A request with an adTagUrl already set, or a request that is not SSAI, is passed to the
        // adapter unchanged.
        if (adRequest is SSAIAdsRequest && adRequest.adTagUrl == null) {
            // Generate url if adtag url is null and adrequest is ssai
            val imaSsaiUriBuilder = ImaServerSideAdInsertionUriBuilder().apply {
                adRequest.adsId?.let { this.setAdsId(it) }
                adRequest.apiKey?.let { this.setApiKey(it) }
                adRequest.contentUrl?.let { this.setContentUrl(it) }
                adRequest.streamActivityMonitorId?.let { this.setStreamActivityMonitorId(it) }
                adRequest.manifestSuffix?.let { this.setManifestSuffix(it) }
                // An empty parameter map is skipped, so the builder is never given an empty map.
                adRequest.adTagParameters?.let { if (it.isNotEmpty()) this.setAdTagParameters(it) }
                adRequest.loadMediaTimeoutMs?.let { this.setLoadVideoTimeoutMs(it) }
                // Only DASH and HLS are accepted; any other format fails the checkState assertion
                // with IllegalStateException, which stops the constructor.
                when (adRequest.format) {
                    // ExoPlayer content type for DASH
                    MediaType.DASH -> this.setFormat(0)
                    // ExoPlayer content type for HLS
                    MediaType.HLS -> this.setFormat(2)
                    else -> Assertions.checkState(false)
                }
                // VOD streams are identified by video id and content source id, and live streams
                // by asset key with an optional auth token. For a VOD HLS request with no tag URL,
                // the builder gets format 2, the video id and the content source id, and the built
                // URI becomes adTagUrl.
                if (adRequest is VodSSAIAdsRequest) {
                    this.setVideoId(adRequest.videoId)
                    this.setContentSourceId(adRequest.contentSourceId)
                } else if (adRequest is LiveSSAIAdsRequest) {
                    this.setAssetKey(adRequest.assetKey)
                    adRequest.authToken?.let { this.setAuthToken(it) }
                }
            }
            // The generated URL is written back into the request before setAdsContext, so the
            // adapter reads it as the ad tag.
            adRequest.adTagUrl = imaSsaiUriBuilder.build().toString()
        }
        // Must run last, once adTagUrl is final and the state listener is in place.
        contentPlayer.playerAdapter.setAdsContext(adRequest, internalAdEventListener)
    }

    override fun load() {
        // Loading, like every playback call below, is done only by the content player; this
        // wrapper holds no playback state of its own.
        contentPlayer.load()
    }

    override fun abort(error: Error) {
        contentPlayer.abort(error)
    }

    override fun activeTrackVariant(type: TrackVariantInfo.Type): TrackVariantInfo? {
        return contentPlayer.activeTrackVariant(type)
    }

    override fun addAuxiliaryListener(listener: Player.AuxiliaryListener) {
        contentPlayer.addAuxiliaryListener(listener)
    }

    override fun addListener(listener: Player.Listener) {
        // Listeners added through the wrapper are registered on the content player, next to the
        // internal listener added in init.
        contentPlayer.addListener(listener)
    }

    override fun availableTrackVariants(type: TrackVariantInfo.Type): Array<TrackVariantInfo> {
        return contentPlayer.availableTrackVariants(type)
    }

    override fun getMaxSupportedSecuredDecoderInstances(
        mimeType: String,
        tunnelingMode: Boolean
    ): Int {
        return contentPlayer.getMaxSupportedSecuredDecoderInstances(mimeType, tunnelingMode)
    }

    override fun getThumbnail(positionMs: Long, thumbnailHandler: (Bitmap) -> Unit) {
        contentPlayer.getThumbnail(positionMs, thumbnailHandler)
    }

    override fun isPlayingAd(): Boolean {
        // This gives the same answer getPlayerContext uses to choose between AD and MAIN.
        return contentPlayer.isPlayingAd()
    }

    override fun pause() {
        contentPlayer.pause()
    }

    override fun play() {
        contentPlayer.play()
    }

    override fun removeAuxiliaryListener(listener: Player.AuxiliaryListener) {
        contentPlayer.removeAuxiliaryListener(listener)
    }

    override fun removeListener(listener: Player.Listener) {
        contentPlayer.removeListener(listener)
    }

    override fun seek(seekPoint: Long, seekPreference: SeekPreference?) {
        // Seek positions and preferences go to the content player unchanged; ad breaks are not
        // skipped or adjusted here.
        contentPlayer.seek(seekPoint, seekPreference)
    }

    override fun seekToLiveEdge() {
        contentPlayer.seekToLiveEdge()
    }

    override fun send(
        streamTimelineEvent: StreamTimelineEvent,
        suggestedAction: Action,
        streamTimelineMetadata: StreamTimelineMetadata?
    ) {
        contentPlayer.send(streamTimelineEvent, suggestedAction, streamTimelineMetadata)
    }

    override fun setPreferredBitrateThresholds(maxBitrate: Int, minBitrate: Int) {
        contentPlayer.setPreferredBitrateThresholds(maxBitrate, minBitrate)
    }

    @Deprecated("Replaced with setPreferredBitrateThresholds")
    override fun setPreferredPeakBitrateThreshold(type: TrackVariantInfo.Type, peakBitrate: Int) {
        // Passed through as is, like the bitrate call above.
        contentPlayer.setPreferredPeakBitrateThreshold(type, peakBitrate)
    }

    override fun setPreferredTrackVariant(
        type: TrackVariantInfo.Type,
        variantInfo: TrackVariantInfo
    ) {
        contentPlayer.setPreferredTrackVariant(type, variantInfo)
    }

    override fun stop() {
        // Only the content player is stopped; the coroutine scope is not cancelled here, so relays
        // already launched still run.
        contentPlayer.stop()
    }
}
