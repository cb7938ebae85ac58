/*
 * Wraps a content player and forwards most Player calls to it through Kotlin delegation. The
 * cue-point handler is built at construction. It watches the content player and sends ad events
 * into a private proxy. The proxy switches playerContext to AD at a break start and back to MAIN
 * at its end, then passes each event to the deprecated single listener and to the weak-referenced
 * listener list. The optional policy handler receives the ad breaks built from the cue points and
 * decides seeks. play and stop notify the PAL session first.
 */
package com.ixletor.vstb7.player.ad.brightcove.internal

import android.widget.FrameLayout
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.pal.PALSession
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.player.PlaybackPolicyHandler
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.AdInsertionType
import com.ixletor.vstb7.player.ad.AdProgressInfo
import com.ixletor.vstb7.player.ad.AdTrackingEvent
import com.ixletor.vstb7.player.ad.brightcove.BrightcovePlayer
import com.ixletor.vstb7.player.ad.brightcove.model.BrightcoveAdCuePoint
import com.ixletor.vstb7.player.ad.cuepoint.DefaultAdCuePointHandler
import com.ixletor.vstb7.player.ad.om.OpenMeasurementEventObserver
import com.ixletor.vstb7.player.model.PlayerContext
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.util.WebVTTThumbnailMetadata
import java.lang.ref.WeakReference

/**
 * Plays a stream with the VMAP's ads stitched in: the content player plays the stream, the
 * cue-point handler reports the ads as the playhead reaches them, and seeks go through the ad
 * playback policy. Thumbnails come from the VMAP's WebVTT; the PAL session hears playback start
 * and end.
 */
internal class BrightcoveAdsPlayer(
    private val composablePlayer: ComposablePlayer,
    adCuePoints: List<BrightcoveAdCuePoint>?,
    private val webVTTThumbnailMetadata: List<WebVTTThumbnailMetadata>?,
    private val playbackPolicyHandler: PlaybackPolicyHandler?,
    playbackPolicyHandlerListener: PlaybackPolicyHandler.Listener?,
    private val palSession: PALSession?,
    private val logger: Logger,
) : BrightcovePlayer, Player by composablePlayer {

    /**
     * The ads are part of the content stream, so no separate ad views are offered.
     */
    override val adInsertionType: AdInsertionType = AdInsertionType.SSAI
    override val adPlayerViews: List<FrameLayout>? = null
    /**
     * Only the ad event proxy changes this: it is AD from a break start until that break's end and
     * MAIN otherwise, and outside code can read it but not set it.
     */
    override var playerContext: PlayerContext = PlayerContext.MAIN
        private set
    @Deprecated("Use registerAdListener/unregisterAdListener functions instead")
    override var adEventListener: AdEventListener? = null
    override var omEventObserver: OpenMeasurementEventObserver? = null
    /**
     * Held as weak references, so adding a listener here does not keep it alive.
     */
    override val adListeners: MutableList<WeakReference<AdEventListener>> = mutableListOf()
    /**
     * Every ad of a break carries the break's offset, so distinct leaves one entry per break:
     * offsets 0, 0, 30000, -1 become [0, 30000, -1]. A null cue point list gives an empty list.
     */
    override var cuePoints: List<Long> = adCuePoints.orEmpty().map { it.startTimeOffsetMs.toLong() }.distinct()

    override val isPlayingAd: Boolean
        get() = playerContext == PlayerContext.AD

    /** Reports each ad event to the listeners, and follows the ad breaks in the player context. */
    @Suppress("DEPRECATION")
    private val adEventProxy = object : AdEventListener {
        // The context is switched before any listener is called, so a listener that reads
        // isPlayingAd inside onAdBreakStart already sees true.
        override fun onAdBreakStart(adBreakInfo: AdBreakInfo?) {
            playerContext = PlayerContext.AD
            adEventListener?.onAdBreakStart(adBreakInfo)
            forEachAdListener { it.onAdBreakStart(adBreakInfo) }
        }

        // The context goes back to MAIN first, so listeners see isPlayingAd as false when they
        // hear of the break end.
        override fun onAdBreakEnd(adBreakInfo: AdBreakInfo?) {
            playerContext = PlayerContext.MAIN
            adEventListener?.onAdBreakEnd(adBreakInfo)
            forEachAdListener { it.onAdBreakEnd(adBreakInfo) }
        }

        override fun onAdStart(adInfo: AdInfo) {
            adEventListener?.onAdStart(adInfo)
            forEachAdListener { it.onAdStart(adInfo) }
        }

        override fun onAdEnd(adInfo: AdInfo) {
            adEventListener?.onAdEnd(adInfo)
            forEachAdListener { it.onAdEnd(adInfo) }
        }

        override fun onAdPlaybackProgress(adProgresInfo: AdProgressInfo) {
            adEventListener?.onAdPlaybackProgress(adProgresInfo)
            forEachAdListener { it.onAdPlaybackProgress(adProgresInfo) }
        }

        override fun onAdError(error: Error) {
            adEventListener?.onAdError(error)
            forEachAdListener { it.onAdError(error) }
        }

        override fun onAdCuePointsAvailable(cuePoints: LongArray) {
            adEventListener?.onAdCuePointsAvailable(cuePoints)
            forEachAdListener { it.onAdCuePointsAvailable(cuePoints) }
        }

        override fun onAdTrackingEvent(adTrackingEvent: AdTrackingEvent) {
            adEventListener?.onAdTrackingEvent(adTrackingEvent)
            forEachAdListener { it.onAdTrackingEvent(adTrackingEvent) }
        }
    }

    /**
     * Declared after adEventProxy because property initialisers run in declaration order; placed
     * above it, the handler would receive an uninitialised (null) proxy. From the break map the
     * handler builds, keyed by start offset, only the values go to the policy handler.
     */
    private val adCuePointHandler = DefaultAdCuePointHandler(composablePlayer, PlayerContext.AD, playbackPolicyHandler).apply {
        setAdEventListenerProxy(adEventProxy)
        setAdCuePoints(adCuePoints.orEmpty()) { adBreaks -> playbackPolicyHandler?.setAdHandlingContext(adBreaks.values.toList()) }
    }

    init {
        // A null listener leaves the policy handler's current listener unchanged.
        playbackPolicyHandlerListener?.let { playbackPolicyHandler?.listener = it }
        logger.trace { "Brightcove player with ${adCuePoints.orEmpty().size} ad cue points" }
    }

    override fun play() {
        palSession?.sendPlaybackStart()
        composablePlayer.play()
    }

    override fun stop() {
        palSession?.sendPlaybackEnd()
        composablePlayer.stop()
    }

    /**
     * resolveSeekIntent returns Unit, which is never null, so the content player seeks directly
     * only when there is no policy handler. Otherwise the handler decides, and may play an ad
     * break first.
     */
    override fun seek(seekPoint: Long, seekPreference: SeekPreference?) {
        playbackPolicyHandler?.resolveSeekIntent(seekPoint, seekPreference) ?: composablePlayer.seek(seekPoint, seekPreference)
    }

    /**
     * The first entry whose range contains the position wins, so overlapping ranges resolve to the
     * earlier entry. The result is null when there is no metadata or no range matches.
     */
    override fun getThumbnailUrl(positionMs: Long): String? =
        webVTTThumbnailMetadata?.firstOrNull { positionMs in it.thumbnailTimeRange }?.thumbnailURL
}
