package com.ixletor.vstb7.player.internal.exo

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.image.ImageOutput
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.AspectRatioFrameLayout
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.MediaPlaylistControllable
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.internal.exo.util.buildTrackVariantInfo
import com.ixletor.vstb7.player.internal.exo.util.toExoTrackType
import com.ixletor.vstb7.player.model.ResizeMode
import com.ixletor.vstb7.player.model.TrackVariantInfo
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This file shows one part of the ExoPlayerAdapter class: the playback controls,
// the thumbnail player setup, and the track and resize handling. The members
// below are declared in other parts and are used here:
//   internal val listener: PlayerAdapter.Listener
//   fun isLive(): Boolean
//   private fun releasePlayer()
//   private fun clearTrackSelectionOverrides(type: TrackVariantInfo.Type)
//   private fun setTrackSelectionOverride(type: TrackVariantInfo.Type, variantInfo: TrackVariantInfo)
//   private fun maybeIncrementalSeek()
//   @Synchronized private fun stopPlaybackProgressNotifier()
//   private fun Int.toPlayerResizeMode(): ResizeMode?
//   private fun ResizeMode.toExoResizeMode(): Int
class ExoPlayerAdapter : PlayerAdapter,
    MediaPlaylistControllable {

    private var isIncrementalSeekForward: Boolean = false
    private var isIncrementalSeekBack: Boolean = false

    internal var exoPlayer: ExoPlayer? = null

    private lateinit var exoTrackSelector: DefaultTrackSelector

    @Volatile
    private var isPlayingAd = false

    private lateinit var exoUIHandler: Handler

    internal lateinit var adapterLogger: Logger

    private lateinit var contentURL: String

    private lateinit var appContext: Context

    private var thumbnailPlayer: ExoPlayer? = null

    private lateinit var thumbnailHandler: (Bitmap) -> Unit

    private lateinit var imageOutput: ImageOutput

    private lateinit var currentPlayingTracks: MutableMap<TrackVariantInfo.Type, TrackVariantInfo>

    private lateinit var adaptedPlayerScope: CoroutineScope

    private var aspectRatioFrameLayout: AspectRatioFrameLayout? = null

    override fun seekForward() {
        // The direction flag is set at once, even when the seek itself is skipped because an ad is
        // playing.
        isIncrementalSeekForward = true
        adaptedPlayerScope.launch {
            exoPlayer?.let {
                if (!it.isPlayingAd) {
                    maybeIncrementalSeek()
                }
            }
        }
    }

    override fun seekBack() {
        isIncrementalSeekBack = true
        adaptedPlayerScope.launch {
            exoPlayer?.let {
                if (!it.isPlayingAd) {
                    maybeIncrementalSeek()
                }
            }
        }
    }


    /***
     * Below method is valid only for live content.
     */
    override fun seekToLiveEdge() {
        adaptedPlayerScope.launch {
            exoPlayer?.let {
                if (isLive()) {
                    // For live content the default position is the live edge.
                    exoPlayer?.seekToDefaultPosition() // seek to live edge
                } else {
                    adapterLogger.warn { "seekToLiveEdge is not supported for VOD content " }
                }
            }
        }
    }

    override fun stop() {
        adaptedPlayerScope.launch {
            // Progress notifications stop before the player does. When there is no player, the
            // listener gets event 101 instead.
            stopPlaybackProgressNotifier()
            exoPlayer?.stop() ?: listener.onEvent(101)
        }
    }

    /**
     * ExoPlayer state is read on its application looper thread. From any other thread the read
     * goes through adaptedPlayerScope and the caller blocks for up to 5 seconds. If the latch is
     * not counted down in time, the default 1.0f is returned.
     */
    @Throws(InterruptedException::class)
    override fun getPlaybackRate(): Float {

        var rate = 1.0f

        exoPlayer.let {

            val player = it

            if (player != null) {

                val looperWorkerThread = player.applicationLooper.thread
                val currentThread = Thread.currentThread()

                if (currentThread != looperWorkerThread) {
                    with(CountDownLatch(1)) {
                        adaptedPlayerScope.launch {
                            rate = player.playbackParameters.speed
                            this@with.countDown()
                        }
                        await(5, TimeUnit.SECONDS)
                    }
                } else {
                    rate = player.playbackParameters.speed
                }
            }
        }
        return rate
    }

    /**
     * Rates of zero or below are ignored without notice, because PlaybackParameters only accepts a
     * positive speed. A set from another thread is fire-and-forget, so a read right after it may
     * still return the old rate.
     */
    override fun setPlaybackRate(rateFactor: Float) {

        if (rateFactor > 0.0f) {

            exoPlayer.let {

                val player = it

                player?.let {

                    val playbackParams = PlaybackParameters(rateFactor)

                    val threadFromPlayersApplicationLooper = it.applicationLooper.thread
                    val currentThread = Thread.currentThread()


                    if (currentThread != threadFromPlayersApplicationLooper) {
                        adaptedPlayerScope.launch {
                            player.playbackParameters = playbackParams
                        }
                    } else {
                        player.playbackParameters = playbackParams
                    }
                }
            }


        }

    }

    override fun getResizeMode(): ResizeMode {
        // FIT is returned when there is no layout or its mode has no mapping.
        return aspectRatioFrameLayout?.resizeMode?.toPlayerResizeMode() ?: ResizeMode.FIT
    }

    override fun setResizeMode(resizeMode: ResizeMode) {
        // Layout changes are posted to exoUIHandler rather than applied on the caller's thread.
        exoUIHandler.post {
            aspectRatioFrameLayout?.let {
                it.resizeMode = resizeMode.toExoResizeMode()
            }
        }
    }

    override fun dispose() {
        releasePlayer()
    }

    private fun maybeBuildAndPrepareThumbnailPlayer() {

        exoPlayer?.let {

            val manifest = exoPlayer?.currentManifest;

            // Thumbnails are built only for static DASH with an image adaptation set in the first
            // period.
            if (manifest != null && manifest is DashManifest && !manifest.dynamic) {

                val period = manifest.getPeriod(0)
                period.adaptationSets.forEach {
                    if (it.type == C.TRACK_TYPE_IMAGE) {
                        // The null check keeps it to one thumbnail player even when several image
                        // adaptation sets exist.
                        if (thumbnailPlayer == null) {
                            buildThumbnailPlayer()
                            val mediaItem = MediaItem.fromUri(contentURL)
                            thumbnailPlayer?.setMediaItem(mediaItem)
                            thumbnailPlayer?.setImageOutput(imageOutput)
                            thumbnailPlayer?.prepare()
                        }
                    }
                }
            }
        }
    }

    private fun buildThumbnailPlayer() {

        val trackSelector = DefaultTrackSelector(appContext)

        // Without this flag the thumbnail player would pick the video track over the image track.
        trackSelector.setParameters(
            trackSelector.buildUponParameters().setPrioritizeImageOverVideoEnabled(true).build()
        )

        val imageBuilder = ExoPlayer.Builder(appContext)
        thumbnailPlayer = imageBuilder.setTrackSelector(trackSelector).build()
    }

    /**
     * Only the latest handler is kept. With no thumbnail player the seek is skipped.
     */
    override fun getThumbnail(positionMs: Long, thumbnailHandler: (Bitmap) -> Unit) {

        this.thumbnailHandler = thumbnailHandler

        adapterLogger.trace { "Thumbnail bitmap requested at $positionMs" }

        thumbnailPlayer?.seekTo(positionMs)

    }

    override fun activeTrackVariant(type: TrackVariantInfo.Type): TrackVariantInfo {

        // Text is resolved from the player's current tracks. Other types come from the cached
        // currentPlayingTracks and give UNKNOWN when nothing is cached.
        if (type == TrackVariantInfo.Type.TEXT) {

            var variant = TrackVariantInfo.NONE

            exoPlayer?.run {

                currentTracks?.let {

                    // No selected, supported text group leaves the variant as NONE
                    try {
                        // first throws NoSuchElementException when no group matches, which the
                        // empty catch below absorbs.
                        val textTrack = it.groups.first {
                            it.isSelected && it.isSupported && it.type == type.toExoTrackType()
                        }
                        var index = 0

                        // Takes the first track in the group that is both supported and selected.
                        while (index < textTrack.length && (!textTrack.isTrackSupported(index) ||
                                    !textTrack.isTrackSelected(index))
                        ) {
                            index++
                        }

                        if (index < textTrack.length) {
                            variant = buildTrackVariantInfo(type, textTrack.getTrackFormat(index))
                        }
                    } catch (e: NoSuchElementException) {
                    }
                }
            }

            return variant
        }

        return currentPlayingTracks[type] ?: TrackVariantInfo.UNKNOWN
    }

    override fun availableTrackVariants(type: TrackVariantInfo.Type): Array<TrackVariantInfo> {

        exoTrackSelector.currentMappedTrackInfo?.let { currentMappedTrackInfo ->

            val toExoTrackType = type.toExoTrackType()

            // A set drops repeated variants built from the same format in more than one renderer
            // or group. Unsupported tracks are still listed.
            val variants = mutableSetOf<TrackVariantInfo>()

            for (index in 0 until currentMappedTrackInfo.rendererCount) {

                if (toExoTrackType == currentMappedTrackInfo.getRendererType(index)) {

                    val trackGroups = currentMappedTrackInfo.getTrackGroups(index)

                    for (groupIndex in 0 until trackGroups.length) {

                        val trackRendererGroup = trackGroups[groupIndex]

                        for (trackIndex in 0 until trackRendererGroup.length) {
                            variants.add(buildTrackVariantInfo(type, trackRendererGroup.getFormat(trackIndex)))
                        }
                    }
                }
            }
            val array = variants.toTypedArray()
            adapterLogger.trace { "availableVariants $variants" }
            return array
        }
        // No mapped track info yet, so nothing is offered.
        return arrayOf()
    }

    override fun setPreferredTrackVariant(type: TrackVariantInfo.Type, variantInfo: TrackVariantInfo) {

        exoPlayer?.run {

            adapterLogger.trace { "setting track $variantInfo" }

            when (type) {

                // For audio and video, NONE only clears overrides and returns to automatic
                // selection. It does not disable the track type.
                TrackVariantInfo.Type.AUDIO -> {
                    if (variantInfo == TrackVariantInfo.NONE) {
                        clearTrackSelectionOverrides(type)
                    } else {
                        setTrackSelectionOverride(type, variantInfo)
                    }
                }
                TrackVariantInfo.Type.VIDEO -> {
                    if (variantInfo == TrackVariantInfo.NONE) {
                        clearTrackSelectionOverrides(type)
                    } else {
                        setTrackSelectionOverride(type, variantInfo)
                    }
                }

                TrackVariantInfo.Type.TEXT -> {

                    if (variantInfo == TrackVariantInfo.NONE) {
                        // Clearing text turns off the whole text track type and drops the language
                        // preference and overrides. NONE is cached here because activeTrackVariant
                        // reads TEXT live rather than from this map.
                        trackSelectionParameters =
                            trackSelectionParameters.buildUpon().setPreferredTextLanguage(null)
                                .setTrackTypeDisabled(type.toExoTrackType(), true).build()

                        clearTrackSelectionOverrides(type)
                        currentPlayingTracks[type] = TrackVariantInfo.NONE
                        return
                    }

                    // A known language is applied only as a preference, so the selector picks the
                    // group. An unknown language also needs undetermined tracks allowed and an
                    // explicit override.
                    if (variantInfo.languageCode != TrackVariantInfo.UNKNOWN.languageCode) {
                        trackSelectionParameters =
                            trackSelectionParameters.buildUpon().setPreferredTextLanguage(variantInfo.languageCode)
                                .setTrackTypeDisabled(type.toExoTrackType(), false).build()
                    } else {
                        trackSelectionParameters = trackSelectionParameters.buildUpon()
                            .setSelectUndeterminedTextLanguage(true)
                            .setPreferredTextLanguage(TrackVariantInfo.UNKNOWN.languageCode)
                            .setTrackTypeDisabled(type.toExoTrackType(), false).build()

                        setTrackSelectionOverride(type, variantInfo)
                    }

                }

                TrackVariantInfo.Type.UNKNOWN -> {
                    adapterLogger.error { "Track selection not supported for this type of track" }
                }
            }
        }
    }
}
