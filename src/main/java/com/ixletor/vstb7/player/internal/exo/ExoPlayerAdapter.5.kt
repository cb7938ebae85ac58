package com.ixletor.vstb7.player.internal.exo

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.Surface
import android.view.View
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.DefaultLivePlaybackSpeedControl
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.analytics.PlaybackStatsListener
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.MappingTrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.exoplayer.util.EventLogger
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.MediaPlaylistControllable
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.internal.exo.custom.renderer.CustomRenderersFactory
import com.ixletor.vstb7.player.internal.exo.live.BehindLiveWindowPositionMonitor
import com.ixletor.vstb7.player.internal.exo.playlist.ExoPlayerMediaPlaylistAdapter
import com.ixletor.vstb7.player.internal.exo.util.buildTrackVariantInfo
import com.ixletor.vstb7.player.internal.exo.util.toExoSeekParameters
import com.ixletor.vstb7.player.internal.exo.util.toExoTrackType
import com.ixletor.vstb7.player.model.DecoderConfiguration
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.model.TrackVariantInfo

import java.lang.ref.WeakReference

class ExoPlayerAdapter(
    private val appContext: Context,
    private val listener: PlayerAdapter.Listener,
    private val preferredVideoMimeTypes: Array<String>?,
    private val preferredAudioMimeTypes: Array<String>?,
    preferredAudioLanguage: String?,
    preferredSubtitleLanguage: String?,
    private val seekPreference: SeekPreference?,
    playbackLooper: Looper?,
    decoderConfiguration: DecoderConfiguration?,
    /*
     * renderingView/renderingSurface will have one of following value:
     * 1. non-null if view is provided for rendering
     * 2. non-null if surface is provided for rendering
     * 3. null if no view or surface provided for rendering
     * */
    private val renderingView: View?,
    private val renderingSurface: Surface?
) : PlayerAdapter,
    MediaPlaylistControllable {

    private val playbackLooper: Looper?
    private val preferredSubtitleLanguage: String?
    private val preferredAudioLanguage: String?
    private val decoderConfiguration:DecoderConfiguration
    /**
     * This stays null until a player is created and handleSeekPreference runs.
     */
    private var preferredSeekParameters: SeekParameters? = null

    // Internal vars
    private var streamInformation: StreamInformation
    /**
     * -1 marks that startup has not been measured for this session yet.
     */
    private var sessionStartupMs: Long = -1
    /**
     * This is refreshed on every renderer start while the player is playing.
     */
    private var isLiveStream: Boolean = false
    private var isPlaylistPreloadRequired = false

    // exoplayer related vars
    private var exoPlayer: ExoPlayer? = null
    private var behindLiveWindowPositionMonitor: BehindLiveWindowPositionMonitor? = null

    private val exoTrackSelector: DefaultTrackSelector
    private var exoLoadControl: DefaultLoadControl
    private var exoMediaSourceFactory: DefaultMediaSourceFactory
    private var livePlaybackSpeedControl: DefaultLivePlaybackSpeedControl
    private val exoAnalyticsCollector: DefaultAnalyticsCollector
    private val exoAnalyticsListener: PlaybackStatsListener
    private val exoPlayerComponentListener: ExoPlayerComponentListener
    private val exoPlayerMediaPlaylistAdapter: ExoPlayerMediaPlaylistAdapter
    private val currentPlayingTracks: MutableMap<TrackVariantInfo.Type, TrackVariantInfo>

    // Bandwidth meter to get current estimated bitrate
    private var sessionLoadStartTimestampMs: Long = 0
    /**
     * The same meter is passed to the player, so its estimate reflects this player's loads.
     */
    private val bandwidthMeter = DefaultBandwidthMeter.Builder(appContext).build()
    /**
     * Both values stay at -1 until rendering first starts.
     */
    private var currentBitrateStartTimestampMs: Long = -1
    private var currentBitrate: Long = -1

    private val adapterLogger = Logger.getLogger()


    //Start Monitoring in Renderer onStarted
    private fun notifyRendererStarted() {
        // Nothing is recorded unless the player is actually playing, so a renderer start while
        // paused does not count as startup.
        exoPlayer?.let { player ->
            if(player.isPlaying) {
                isLiveStream = player.isCurrentMediaItemLive
                val rendererStartedTimestampMs = SystemClock.elapsedRealtime()
                // -1 means startup has not been measured yet, so startup time is recorded once per
                // session. Example: load started at 1000 ms elapsed and rendering started at 3500
                // ms gives a startup time of 2500 ms.
                if (sessionStartupMs == -1L) {
                    // calculate startup within exoplayer session
                    sessionStartupMs = rendererStartedTimestampMs - sessionLoadStartTimestampMs
                    streamInformation =
                        streamInformation.copy(sessionStartupTimeMs = sessionStartupMs)
                    notifyCurrentStreamInformation()
                }
                // The bitrate snapshot and its start timestamp are taken together so that each
                // bitrate value is paired with the moment it took effect.
                currentBitrate = bandwidthMeter.bitrateEstimate
                currentBitrateStartTimestampMs = rendererStartedTimestampMs

                // The monitor is created at most once. The trace below is also logged when a
                // monitor already exists.
                if (checkLiveStreamMonitoringPreconditions() && behindLiveWindowPositionMonitor == null) {
                    behindLiveWindowPositionMonitor =
                            BehindLiveWindowPositionMonitor(
                                playbackProperties.liveStreamMonitorConfiguration,
                                WeakReference(player)
                            )
                } else {
                    adapterLogger.trace { "Live monitor not applicable" }
                }
                // playback started event
                listener.onEvent(103)
                startPlaybackProgressNotifier()
                notifyCurrentPlaybackProgress()
            }
        }

    }


    /**
     * Clear all OVERRIDES of a particular track type
     */
    private fun clearTrackSelectionOverrides(type: TrackVariantInfo.Type) {
        // Every clear also turns off selection of undetermined text languages, whatever type is
        // being cleared.
        exoPlayer?.let { player ->
            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                .setSelectUndeterminedTextLanguage(false)
                .clearOverridesOfType(type.toExoTrackType()).build()
        }
    }

    /**
     * Set TrackTypeOverride of a particular track type
     */
    private fun setTrackSelectionOverride(
        type: TrackVariantInfo.Type,
        variantInfo: TrackVariantInfo
    ) {
        exoPlayer?.let { player ->
            val isBlankOrUnknownCodecs =
                variantInfo.codecs.isNotBlank() && variantInfo.codecs != TrackVariantInfo.UNKNOWN.codecs
            val isUnknownMimeType = variantInfo.mimeType == TrackVariantInfo.UNKNOWN.mimeType
            exoTrackSelector.currentMappedTrackInfo?.let { trackInfo ->
                val trackExoType = type.toExoTrackType()
                for (rendererIndex in 0 until trackInfo.rendererCount) {
                    val rendererType = trackInfo.getRendererType(rendererIndex)
                    if (trackExoType == rendererType) {
                        val trackGroups = trackInfo.getTrackGroups(rendererIndex)
                        for (groupIndex in 0 until trackGroups.length) {
                            var formatSelectedDone = false
                            val trackGroup = trackGroups[groupIndex]
                            for (formatIndex in 0 until trackGroup.length) {
                                val format = trackGroup.getFormat(formatIndex)
                                val trackSupport =
                                    trackInfo.getTrackSupport(rendererIndex, groupIndex, formatIndex)
                                // A format matches only if the renderer reports it as handled, its
                                // id equals the requested id, and either the MIME type is known
                                // and equal or the codecs are known and equal.
                                formatSelectedDone =
                                    C.FORMAT_HANDLED == trackSupport && (variantInfo.id == format.id) &&
                                            ((!isUnknownMimeType && (variantInfo.mimeType == format.sampleMimeType)) ||
                                                    (isBlankOrUnknownCodecs && variantInfo.codecs == format.codecs))
                                if (formatSelectedDone) {
                                    adapterLogger.info { "selecting format $format as override" }
                                    val selectedIndex = trackGroups[groupIndex].indexOf(format)
                                    val override = TrackSelectionOverride(
                                        trackGroups[groupIndex], selectedIndex
                                    )
                                    // setOverrideForType replaces any existing override for this
                                    // track type, so only one override per type is active at a
                                    // time.
                                    player.trackSelectionParameters =
                                        player.trackSelectionParameters.buildUpon()
                                            .setOverrideForType(override).build()
                                    // The reported current track is rebuilt from the selected
                                    // Format rather than copied from the requested variant.
                                    currentPlayingTracks[type] = type.buildTrackVariantInfo(trackGroups[groupIndex].getFormat(selectedIndex))
                                    break
                                }
                            }
                            // Stops after the first matching group; later groups for this renderer
                            // are not checked.
                            if (formatSelectedDone) {
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Release or enable Audio/Video decoder
     */
    private fun maybeReleaseDecoder(releaseExoDecoder: Boolean) {
        exoTrackSelector.currentMappedTrackInfo?.let { trackInfo ->
            for (rendererIndex in 0 until trackInfo.rendererCount) {
                // If exoPlayer is null, both checks are false and no renderer is touched.
                val isVideoTrack = exoPlayer?.getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO
                val isAudioTrack = exoPlayer?.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO
                if (isVideoTrack || isAudioTrack) {
                    // Passing true disables the renderer so its decoder is released. Passing false
                    // re-enables it. Only audio and video renderers are affected.
                    exoTrackSelector.setParameters(
                        exoTrackSelector.buildUponParameters().setRendererDisabled(
                            rendererIndex, releaseExoDecoder
                        )
                    )
                }
            }
        }
    }


    internal fun handleMediaItemTransition(mediaItem: MediaItem, mediaItemTransitionReason: Int){
        exoPlayerMediaPlaylistAdapter.handleMediaItemTransition(mediaItem, mediaItemTransitionReason)
    }

    /**
     * PlaybackStatsListener returns null while no playback session exists.
     */
    fun getPlaybackStats() = exoAnalyticsListener.playbackStats

    /**
     * Create new ExoPlayer instance if current instance is null or the register a component listener.
     * It also attaches the current view to the new/existing exoplayer instance.
     */
    private fun maybeCreatePlayer() {
        if (exoPlayer == null) {
            // Custom renderers are used when a view or surface is provided for rendering
            val surfaceProvider: DefaultRenderersFactory = if (renderingSurface != null || renderingView != null) CustomRenderersFactory(appContext) else DefaultRenderersFactory(appContext)
            adapterLogger.trace { "Rendered = $surfaceProvider" }
            // With MODE_ON, extension renderers are allowed but are placed after the core
            // renderers of the same type.
            surfaceProvider.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)

            //DECODER CONFIGURATION

            // Set decoder fallback
            surfaceProvider.setEnableDecoderFallback(decoderConfiguration.enableDecoderFallback)

            // Set async mediacodec mode
            val async =  playbackProperties.asyncCodecProcessing
            // If the value is null, the factory's default codec queueing behaviour is left
            // unchanged.
            async?.let {
                adapterLogger.info { "ASYNC MEDIACODEC PROCESSING $async"}
                if(async) {
                    surfaceProvider.forceEnableMediaCodecAsynchronousQueueing()
                } else {
                    surfaceProvider.forceDisableMediaCodecAsynchronousQueueing()
                }
            }

            adapterLogger.trace {"Starting playback with an initial bandwidth estimate: ${bandwidthMeter.bitrateEstimate}"}

            // The listeners are attached to the collector before the player is built, so they
            // receive events from the start.
            exoAnalyticsCollector.addListener(exoAnalyticsListener)
            // DefaultTrackSelector is a MappingTrackSelector, so this cast always succeeds.
            val eventLogger= EventLogger(exoTrackSelector as MappingTrackSelector)
            exoAnalyticsCollector.addListener(eventLogger)

            // Without preload, the player is fully configured here. With preload, the playlist
            // adapter receives the shared factories, selector, meter and a partly configured
            // builder, and finishes the build itself.
            if (!isPlaylistPreloadRequired) {
                // Set media source factory
                val exoPlayerBuilder = ExoPlayer.Builder(appContext)
                    .setMediaSourceFactory(exoMediaSourceFactory)
                    .setRenderersFactory(surfaceProvider)
                    .setTrackSelector(exoTrackSelector)
                    .setLoadControl(exoLoadControl)
                    .setBandwidthMeter(bandwidthMeter)
                    .setLivePlaybackSpeedControl(livePlaybackSpeedControl)
                    .setAnalyticsCollector(exoAnalyticsCollector)

                // With no looper provided, ExoPlayer uses its own default playback thread.
                playbackLooper?.let { exoPlayerBuilder.setPlaybackLooper(it) }

                // Set audio focus
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build()
                // Whether ExoPlayer manages audio focus is controlled by the playback properties.
                exoPlayerBuilder.setAudioAttributes(audioAttributes, playbackProperties.handleAudioFocus)
                // Playback pauses when audio output becomes noisy, for example when headphones are
                // unplugged.
                exoPlayerBuilder.setHandleAudioBecomingNoisy(true)
                playbackProperties.preferredSeekForwardIncrementMs?.also {
                    exoPlayerBuilder.setSeekForwardIncrementMs(it)
                }
                playbackProperties.preferredSeekBackIncrementMs?.also {
                    exoPlayerBuilder.setSeekBackIncrementMs(it)
                }

                val player = exoPlayerBuilder.build()
                adapterLogger.warn { "Exoplayer created" }
                //adds seek preference
                handleSeekPreference(seekPreference, player)

                // set playback parameters
                player.playbackParameters = PlaybackParameters.DEFAULT

                player.addListener(exoPlayerComponentListener)
                player.addAnalyticsListener(exoPlayerComponentListener)

                //Play as soon as ready if auto play is true
                if (playbackProperties.autoPlayOnLoad) {
                    player.playWhenReady = true
                }

                // handle preferred audio and video mime types
                val trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                preferredAudioMimeTypes?.let {
                    trackSelectionParameters.setPreferredAudioMimeTypes(
                        *it
                    )
                    adapterLogger.trace { "Preferred audio MIME types: ${it.contentToString()}" }
                }
                preferredVideoMimeTypes?.let {
                    trackSelectionParameters.setPreferredVideoMimeTypes(
                        *it
                    )
                    adapterLogger.trace { "Preferred video MIME types: ${it.contentToString()}" }
                }
                player.trackSelectionParameters = trackSelectionParameters.build()

                // exoPlayer is assigned only after all configuration is done. The language
                // preferences below run after this assignment.
                exoPlayer = player
            } else {
                // Use provided ExoPlayer builder with minimal configuration
                val exoPlayerBuilder = ExoPlayer.Builder(appContext)
                    .setLivePlaybackSpeedControl(livePlaybackSpeedControl)
                    .setAnalyticsCollector(exoAnalyticsCollector)

                playbackLooper?.let { exoPlayerBuilder.setPlaybackLooper(it) }

                // Set audio focus
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build()
                exoPlayerBuilder.setAudioAttributes(audioAttributes, playbackProperties.handleAudioFocus)
                exoPlayerBuilder.setHandleAudioBecomingNoisy(true)
                playbackProperties.preferredSeekForwardIncrementMs?.also {
                    exoPlayerBuilder.setSeekForwardIncrementMs(it)
                }
                playbackProperties.preferredSeekBackIncrementMs?.also {
                    exoPlayerBuilder.setSeekBackIncrementMs(it)
                }

                // The result may be null, in which case none of the post-build setup below runs.
                exoPlayer = exoPlayerMediaPlaylistAdapter.buildExoPlayer(
                    bandwidthMeter,
                    exoLoadControl,
                    exoMediaSourceFactory,
                    surfaceProvider,
                    exoTrackSelector,
                    exoPlayerBuilder
                )
                exoPlayer?.let { player ->
                    adapterLogger.warn { "Exoplayer created" }
                    handleSeekPreference(seekPreference, player)

                    // set playback parameters
                    player.playbackParameters = PlaybackParameters.DEFAULT

                    player.addListener(exoPlayerComponentListener)
                    player.addAnalyticsListener(exoPlayerComponentListener)

                    //Play as soon as ready if auto play is true
                    if (playbackProperties.autoPlayOnLoad) {
                        player.playWhenReady = true
                    }

                    // handle preferred audio and video mime types
                    val trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                    preferredAudioMimeTypes?.let {
                        trackSelectionParameters.setPreferredAudioMimeTypes(
                            *it
                        )
                        adapterLogger.trace { "Preferred audio MIME types: ${it.contentToString()}" }
                    }
                    preferredVideoMimeTypes?.let {
                        trackSelectionParameters.setPreferredVideoMimeTypes(
                            *it
                        )
                        adapterLogger.trace { "Preferred video MIME types: ${it.contentToString()}" }
                    }
                    player.trackSelectionParameters = trackSelectionParameters.build()
                }
            }

            //Handle preferred subtitle language
            preferredSubtitleLanguage?.let { text ->
                setPreferredSubtitleLanguage(text)
            }
            //Handle preferred audio language
            preferredAudioLanguage?.let { audioLang ->
                setPreferredAudioLanguage(audioLang)
            }
        }
        // This is called on every invocation, even when an existing player was reused.
        listener.onRawPlayerReady()
    }

    /*
    * Provide seek preference to player
    * */
    private fun handleSeekPreference(seekPreference: SeekPreference?, player: ExoPlayer) {
        // A null preference falls back to EXACT. The chosen value is stored so that one-off seeks
        // can restore it afterwards.
        seekPreference?.also {
            preferredSeekParameters = it.toExoSeekParameters()
            player.setSeekParameters(preferredSeekParameters)
            adapterLogger.trace { "Using provided SeekPreference"}
        } ?: kotlin.run {
                preferredSeekParameters = SeekParameters.EXACT
                player.setSeekParameters(preferredSeekParameters)
                adapterLogger.trace { "Using Default SeekPreference i.e. seek to exact position"}

            }
    }


    /**
     * Seek once with the given seek preference, then restore the preferred seek parameters.
     */
    private fun maybeSeekWithSeekPreference(seekPositionMs: Long, seekPreference:SeekPreference) {
        exoPlayer?.let { player ->
            val newSeekParameters = seekPreference.toExoSeekParameters()
            // Seek parameters are swapped only when they differ, so a seek that uses the preferred
            // parameters needs no restore. Nothing happens when no player exists.
            if (preferredSeekParameters != newSeekParameters) {
                player.setSeekParameters(newSeekParameters)
                adapterLogger.trace { "Seek Preference: $newSeekParameters"}
                maybeSeek(seekPositionMs)
                // reset the provided seek parameters even if its null.
                // this ensures that next seek happens with the initially provided seek parameters.
                player.setSeekParameters(preferredSeekParameters)
            } else {
                maybeSeek(seekPositionMs)
            }
        }
    }
}
