package com.ixletor.vstb7.player.internal.exo

import android.os.SystemClock
import androidx.media3.common.AdViewProvider
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.session.MediaSession
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.MediaPlaylistControllable
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.internal.exo.ima.ExoPlayerIMAAdapter
import com.ixletor.vstb7.player.internal.exo.playlist.ExoPlayerMediaPlaylistAdapter
import com.ixletor.vstb7.player.internal.exo.util.toExoTrackType
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.playbackError
import com.ixletor.vstb7.util.getDeviceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ExoPlayerAdapter(
    internal val listener: PlayerAdapter.Listener,
    private val exoPlayerMediaPlaylistAdapter: ExoPlayerMediaPlaylistAdapter,
    internal val adapterLogger: Logger,
    private val exoAnalyticsCollector: DefaultAnalyticsCollector,
    private val adaptedPlayerScope: CoroutineScope,
    private val exoPlayerListener: ExoPlayerListener,
    private val defaultPreferredAudioMimeTypes: Array<String>,
    private val preferredAudioMimeTypes: Array<String>?,
    private val preferredVideoMimeTypes: Array<String>?,
    private val exoTrackSelector: DefaultTrackSelector,
) : PlayerAdapter, MediaPlaylistControllable {

    private var exoPlayerIMAAdapter: ExoPlayerIMAAdapter? = null
    internal var exoPlayer: ExoPlayer? = null

    private var adsViewProvider: AdViewProvider? = null
    private var sessionLoadStartTimestampMs: Long = 0L

    private var mediaSource: MediaSource? = null
    var mediaSession: MediaSession? = null
        private set

    private var isPreferredMimeTypeSetOnPlaybackStart = false
    private var isHandlingPlaylist = false

    @Deprecated(
        message = "This method will be removed in a later release.",
        replaceWith = ReplaceWith("playerAdapter.setPreferredPeakBitrateThreshold(maxBitrate: kotlin.Int, minBitrate: kotlin.Int)"),
    )
    override fun setPreferredPeakBitrateThreshold(type: TrackVariantInfo.Type, peakBitrate: Int) {
        exoPlayer?.let {
            when (type) {
                TrackVariantInfo.Type.AUDIO -> {
                    it.trackSelectionParameters = it.trackSelectionParameters.buildUpon()
                        .setMaxAudioBitrate(peakBitrate).build()
                }

                TrackVariantInfo.Type.VIDEO -> {
                    it.trackSelectionParameters = it.trackSelectionParameters.buildUpon()
                        .setMaxVideoBitrate(peakBitrate).build()
                }

                else -> {
                    adapterLogger.warn { "unsupported track type : $type for bitrate-threshold configuration." }
                }
            }
        }
    }

    override fun availableMimeType(type: TrackVariantInfo.Type): Array<String> {
        // A set, so a MIME type shared by several tracks or renderers is returned once.
        val mimeTypes = mutableSetOf<String>()
        // Null until the track selector has mapped tracks, so this returns an empty array before
        // then.
        val mappedTrackInfo = exoTrackSelector.currentMappedTrackInfo
        if (mappedTrackInfo != null) {
            val typeExo = toExoTrackType(type)
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                if (typeExo == mappedTrackInfo.getRendererType(rendererIndex)) {
                    val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                    for (trackGroupIndex in 0 until trackGroups.length) {
                        val trackGroup = trackGroups[trackGroupIndex]
                        for (trackIndex in 0 until trackGroup.length) {
                            val format = trackGroup.getFormat(trackIndex)
                            // Formats with no sample MIME type are skipped.
                            format.sampleMimeType?.let { mimeTypes.add(it) }
                        }
                    }
                }
            }
        }
        return mimeTypes.toTypedArray()
    }

    /**
     * Only video bounds are applied. Without a player the call is a no-op and the values are not
     * kept.
     */
    override fun setPreferredBitrateThresholds(maxBitrate: Int, minBitrate: Int) {
        exoPlayer?.let {
            it.trackSelectionParameters = it.trackSelectionParameters.buildUpon()
                .setMaxVideoBitrate(maxBitrate)
                .setMinVideoBitrate(minBitrate)
                .build()
        }
    }

    /**
     * Returns null without a player or for types other than audio and video. Otherwise it may
     * return an empty array.
     */
    override fun getPreferredMimeTypes(type: TrackVariantInfo.Type): Array<String>? {
        exoPlayer?.let {
            val parameters = it.trackSelectionParameters
            when (type) {
                TrackVariantInfo.Type.AUDIO -> {
                    return parameters.preferredAudioMimeTypes.toTypedArray()
                }

                TrackVariantInfo.Type.VIDEO -> {
                    return parameters.preferredVideoMimeTypes.toTypedArray()
                }

                else -> {}
            }
        }
        return null
    }

    override fun setPreferredMimeTypes(type: TrackVariantInfo.Type, preferredMimeTypes: Array<String>) {
        exoPlayer?.let {
            val parametersBuilder = it.trackSelectionParameters.buildUpon()
            when (type) {
                TrackVariantInfo.Type.AUDIO -> {
                    adapterLogger.trace { "Preferred Audio MIME types set to $preferredMimeTypes" }
                    parametersBuilder.clearOverridesOfType(toExoTrackType(type))
                    val selectedMimeType = preferredMimeTypes.firstOrNull()
                    // On this path the builder, including the cleared audio overrides, is
                    // discarded. A specific Dolby variant is pinned instead of setting a MIME
                    // preference.
                    if (selectedMimeType != null && shouldOverrideTrackVariant(selectedMimeType)) {
                        return setDolbyAudioTrackVariant(preferredMimeTypes)
                    }
                    parametersBuilder.setPreferredAudioMimeTypes(*preferredMimeTypes)
                }

                TrackVariantInfo.Type.VIDEO -> {
                    parametersBuilder.setPreferredVideoMimeTypes(*preferredMimeTypes)
                    adapterLogger.trace { "Preferred Video MIME types set to $preferredMimeTypes" }
                }

                else -> {}
            }
            it.trackSelectionParameters = parametersBuilder.build()
        }
    }

    /**
     * Picks one audio variant for the first preferred MIME type that any variant has, trying the
     * types in the caller's order. For each type the variant list is scanned from the end, so the
     * last listed match wins. With ["E-AC3-JOC", "E-AC3"], a stream with only E-AC3 variants
     * selects the last E-AC3 one.
     */
    private fun setDolbyAudioTrackVariant(preferredMimeTypes: Array<String>) {
        val trackVariants = availableTrackVariants(TrackVariantInfo.Type.AUDIO)
        var preferredTrackVariant: TrackVariantInfo? = null
        for (mimeType in preferredMimeTypes) {
            for (index in trackVariants.indices.reversed()) {
                val variant = trackVariants[index]
                if (variant.mimeType == mimeType) {
                    preferredTrackVariant = variant
                    break
                }
            }
            if (preferredTrackVariant != null) {
                return setPreferredTrackVariant(TrackVariantInfo.Type.AUDIO, preferredTrackVariant)
            }
        }
        adapterLogger.warn { "No preferred Dolby track found among available variants." }
        return
    }

    /**
     * Selects a preferred Dolby audio track once, on the first track change.
     */
    internal fun onTracksChanged() {
        adapterLogger.trace { "onTracksChanged()" }
        if (isPreferredMimeTypeSetOnPlaybackStart.not()) {
            adapterLogger.trace { "isPreferredMimeTypeSetOnPlaybackStart is false" }
            maybeSelectDolbyAudioTrackOnStart()
            // Set even when nothing was selected, so later track changes never retry. Nothing
            // shown here resets this flag.
            isPreferredMimeTypeSetOnPlaybackStart = true
        }
    }

    private fun maybeSelectDolbyAudioTrackOnStart() {
        adapterLogger.trace { "preferredAudioMimeTypes: $preferredAudioMimeTypes" }
        // Only a null list falls back to the defaults. An empty configured array leaves
        // firstOrNull null, so no Dolby selection happens.
        val audioMimeTypes = preferredAudioMimeTypes ?: defaultPreferredAudioMimeTypes
        val firstMimeType = audioMimeTypes.firstOrNull()
        if (firstMimeType != null && shouldOverrideTrackVariant(firstMimeType)) {
            adapterLogger.trace { "setting dolby audio track variant with ${audioMimeTypes.toList()}" }
            setDolbyAudioTrackVariant(audioMimeTypes)
        }
    }

    /**
     * True only for E-AC3 or E-AC3-JOC on a device type other than "androidtv". On "androidtv" the
     * Dolby types go through the normal MIME preference instead.
     */
    private fun shouldOverrideTrackVariant(mimeType: String): Boolean {
        val isDolbyTrack = mimeType == MimeTypes.AUDIO_E_AC3_JOC || mimeType == MimeTypes.AUDIO_E_AC3
        val isDeviceTypeAndroidTV = getDeviceType() == "androidtv"

        val shouldOverrideTrackVariant = isDolbyTrack && !isDeviceTypeAndroidTV
        return shouldOverrideTrackVariant
    }

    /**
     * Prepare the underlying player for playback
     */
    private fun preparePlayer() {
        // Taken before player creation, on the monotonic clock, so wall-clock changes cannot skew
        // the load time.
        sessionLoadStartTimestampMs = SystemClock.elapsedRealtime()
        try {
            maybeCreatePlayer()
        } catch (ex: Exception) {
            // Returning here stops preparation, so no media source is built for a player that
            // failed to create.
            return listener.onError(
                playbackError(521, "Failed to create underlying exoplayer instance: $ex")
            )
        }

        /**
         * Check if a playlist is being handled and if so let the playlist adapter
         * prepare the adapter
         */
        if (isHandlingPlaylist.not()) {
            mediaSource = buildMediaSource()
            /** launch preparation in separate scope */
            adaptedPlayerScope.launch {
                val exoAdapter = exoPlayerIMAAdapter
                val imaAdsLoader = exoAdapter?.clientSideAdsLoader
                if (exoAdapter != null && imaAdsLoader != null) {
                    // With no media source this stays null and the ads wrapper is never built.
                    mediaSource = mediaSource?.let { source ->
                        // Set the media source to be played and load ads by ima adapter
                        exoAdapter.composeAdsMediaSource(imaAdsLoader, source, adsViewProvider)
                    }
                }

                exoPlayer?.let { exo ->
                    mediaSource?.let { source ->
                        val initialStartTimeMs = playbackProperties.initialStartTimeMs
                        // -1 means no start position was given, so playback starts at the source's
                        // default position.
                        if (initialStartTimeMs != -1L) {
                            exo.setMediaSource(source, initialStartTimeMs)
                            adapterLogger.trace { "Starting load from $initialStartTimeMs" }
                        } else {
                            exo.setMediaSource(source)
                        }
                    }
                    // Add ExoPlayer listener
                    exo.addListener(exoPlayerListener)
                    // The listener is attached before prepare() so it receives the state changes
                    // prepare() triggers.
                    exo.prepare()
                    // Set after prepare(). Whether playback starts on load comes only from the
                    // playback properties.
                    exo.playWhenReady = playbackProperties.autoPlayOnLoad
                    prepareRenderingView()
                    createMediaSession(exo)
                }
            }
        } else {
            // In playlist mode the media items come from the playlist adapter, so no source is set
            // here and playWhenReady is left unchanged.
            exoPlayer?.let { exo ->
                adaptedPlayerScope.launch {
                    // Gives the playlist adapter this adapter before the player is prepared.
                    exoPlayerMediaPlaylistAdapter.setPlayerContext(this@ExoPlayerAdapter)
                    exo.addListener(exoPlayerListener)
                    exo.prepare()
                    prepareRenderingView()
                    createMediaSession(exo)
                }
            }
        }
    }

    private fun releasePlayer() {
        adaptedPlayerScope.launch {
            // Does nothing when no player exists, so a repeated release sends no second event.
            exoPlayer?.let { player ->
                // Stop our event notifier immediately
                stopPlaybackProgressNotifier()
                player.release()
                adapterLogger.trace { "Exoplayer released" }
                player.removeListener(exoPlayerListener)
                exoAnalyticsCollector.release()
                unsetVideoSurface()
                disposeRenderingView()
                // Cleared here so the track-selection setters above become no-ops after release.
                exoPlayer = null
                mediaSession?.release()
                exoPlayerIMAAdapter?.disposeAdsContext()
                exoPlayerMediaPlaylistAdapter.dispose()
                listener.onEvent(110)
            }
        }
    }
}
