package com.ixletor.vstb7.player.internal.exo

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import androidx.media3.common.C
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.SubtitleView
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.MediaPlaylistControllable
import com.ixletor.vstb7.player.NetworkStack
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.PlaylistPreloadConfiguration
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.info.playback.StreamStartUpTimeData
import com.ixletor.vstb7.player.internal.exo.playlist.ExoPlayerMediaPlaylistAdapter
import com.ixletor.vstb7.player.internal.exo.text.ExoCaptionSettingsSelector
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.DecoderConfiguration
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.text.CaptionSettingsSelector
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Adapts an ExoPlayer to PlayerAdapter and MediaPlaylistControllable. Playback status is reported
 * through listener. Volume reads made off the player's application thread block the caller for up
 * to 5 seconds.
 */
@UnstableApi
class ExoPlayerAdapter internal constructor(
    looper: Looper? = null,
    internal val contentURL: String,
    private val mediaType: MediaType,
    private val userAgent: String,
    private val drmScheme: DRMScheme,
    private val fallbackContentURL: String = contentURL,
    private val context: Context,
    private val subtitleUrl: String? = null,
    override var playbackProperties: PlaybackProperties,
    //the player notifies the status of Playback through this Interface
    internal val listener: PlayerAdapter.Listener,
    private val networkStack: NetworkStack,
    private val mediaMetadata: MediaMetadata,
    private val audioLanguages: Array<String>,
    private val subtitleLanguages: Array<String>,
    private val audioLanguage: String? = null,
    private val subtitleLanguage: String? = null,
    private val seekPreference: SeekPreference? = null,
    private val renderingView: View? = null,
    private val surface: Surface? = null,
    private val headers: Map<*,*>? = null,
    isLive: Boolean,
    private val playlistAdapter: ExoPlayerMediaPlaylistAdapter,
    private val decoderConfiguration: DecoderConfiguration,
    internal val adapterLogger: Logger = defaultAdapterLogger,
    override var repeatPlaybackOnStreamEnd: Boolean,
    private val preloadConfiguration: PlaylistPreloadConfiguration? = null
) : PlayerAdapter, MediaPlaylistControllable {

    /**
     * streamInfo throws UninitializedPropertyAccessException if read before this is assigned.
     */
    internal lateinit var streamInformation: StreamInformation
    lateinit var streamStartUpTimeData: StreamStartUpTimeData

    // The internals of ExoPlayer!
    internal var exoPlayer: ExoPlayer? = null
    private var exoRenderingFrame: FrameLayout? = null
    internal lateinit var exoRenderingFrameParent: FrameLayout
    internal var exoRenderingView: View? = null
    private var exoSubtitleView: SubtitleView? = null
    internal var exoMediaSourceFactory: DefaultMediaSourceFactory = DefaultMediaSourceFactory(context)
    /**
     * With no looper given, UI work is posted to the main looper.
     */
    internal val exoUIHandler = Handler(looper ?: Looper.getMainLooper())
    internal var aspectRatioFrameLayout: AspectRatioFrameLayout? = null
    private var exoCaptionSettingsSelector: ExoCaptionSettingsSelector =
        ExoCaptionSettingsSelector(DefaultTrackSelector(context))
    internal val adaptedPlayerScope: CoroutineScope =
        PlayerCoroutineScopeProvider.cpuBoundIOScope
    internal var isPlaybackPaused: Boolean = false
    private var subtitleBottomMarginPosition: Int = 0
    /**
     * 0 when no seek has been deferred.
     */
    private var deferredSeekPositionMs = 0L
    /**
     * Falls back to the given context when applicationContext is null.
     */
    internal val appContext: Context = context.applicationContext ?: context
    internal var isAppInForeground = false
    internal lateinit var bandwidthMeter: DefaultBandwidthMeter
    private var isLiveStream = false
    internal var latestWindow: Timeline.Window? = null

    /**
     * Volatile so a write from one thread is seen by isPlayingAd readers on other threads.
     */
    @Volatile
    private var adPlaying: Boolean = false

    override val playerView: FrameLayout?
        get() {
            return exoRenderingFrame
        }

    override val subtitleView: FrameLayout?
        get() = exoSubtitleView

    override var audioVolume: Float
        get() {
            // Stays 0f when there is no player or COMMAND_GET_VOLUME is unavailable, so 0f can
            // also mean "unknown".
            var volume = 0f
            val player = exoPlayer

            if(player != null && player.isCommandAvailable(Player.COMMAND_GET_VOLUME)) {
                if (Thread.currentThread() != player.applicationLooper.thread) {
                    val audioVolumeLatch = CountDownLatch(1)
                    adaptedPlayerScope.launch {
                        volume = player.volume
                        audioVolumeLatch.countDown()
                    }.apply {
                        // Blocks the caller for up to 5 seconds. If the coroutine has not finished
                        // by then, the getter returns 0f and ignores any later write to volume.
                        audioVolumeLatch.await(5, TimeUnit.SECONDS)
                    }
                } else {
                    volume = player.volume
                }
            }

            return volume
        }

        set(value) {
            val player = exoPlayer

            if(player != null && player.isCommandAvailable(Player.COMMAND_SET_VOLUME)) {
                // Off the application thread the write is fire-and-forget, so a read right after
                // this call may still return the old volume.
                if (Thread.currentThread() != player.applicationLooper.thread) {
                    adaptedPlayerScope.launch {
                        player.volume = value
                    }
                } else {
                    player.volume = value
                }
            }
        }

    override val streamInfo: StreamInformation
        get() = streamInformation

    override val isPlayingAd: Boolean
        get() {
            return adPlaying
        }

    override val isPlaying: Boolean
        get() {
            return exoPlayer?.isPlaying ?: false
        }

    override val isPlayingAudioStream: Boolean
        get() {
            var isPlayingAudioStream = false
            val player = exoPlayer

            if (player != null && player.isCommandAvailable(Player.COMMAND_GET_TRACKS)) {
                val tracks = player.currentTracks

                // Any video track in the current tracks makes this false, even if an audio track
                // is also selected.
                if (tracks.containsType(C.TRACK_TYPE_VIDEO)) {
                    isPlayingAudioStream = false
                } else {
                    for (trackGroup in tracks.groups) {
                        val audioTrackType = trackGroup.type == C.TRACK_TYPE_AUDIO
                        val audioTrackSelected = trackGroup.isSelected
                        val audioTrackAvailable = trackGroup.isSupported

                        // Only an audio group that is both selected and supported counts. Empty
                        // track groups leave the result false.
                        if (audioTrackType && audioTrackSelected && audioTrackAvailable) {
                            isPlayingAudioStream = true
                            break
                        }
                    }
                }
            }

            return isPlayingAudioStream
        }

    override var deviceAudioVolume: Int
        @Throws(InterruptedException::class)
        get() {
            var volume = 0
            val player = exoPlayer

            if(player != null && player.isCommandAvailable(Player.COMMAND_GET_DEVICE_VOLUME)) {
                if (Thread.currentThread() != player.applicationLooper.thread) {
                    val audioVolumeLatch = CountDownLatch(1)
                    adaptedPlayerScope.launch {
                        volume = player.deviceVolume
                        audioVolumeLatch.countDown()
                    }.apply {
                        // Same 5-second bound as audioVolume. On timeout the getter returns 0,
                        // just as it does when there is no player.
                        audioVolumeLatch.await(5, TimeUnit.SECONDS)
                    }
                } else {
                    volume = player.deviceVolume
                }
            }

            return volume
        }

        set(value) {
            val player = exoPlayer

            if(player != null && player.isCommandAvailable(Player.COMMAND_GET_DEVICE_VOLUME)) {
                if (Thread.currentThread() != player.applicationLooper.thread) {
                    adaptedPlayerScope.launch {
                        // Flags of 0 request no system volume UI or sound with the change.
                        player.setDeviceVolume(value, 0)
                    }
                } else {
                    player.setDeviceVolume(value, 0)
                }
            }
        }

    override val deviceAudioMaxVolume: Int
        @Throws(InterruptedException::class)
        get() {
            var volume = 0
            val player = exoPlayer

            if(player != null && player.isCommandAvailable(Player.COMMAND_GET_DEVICE_VOLUME)) {
                if (Thread.currentThread() != player.applicationLooper.thread) {
                    val audioVolumeLatch = CountDownLatch(1)
                    adaptedPlayerScope.launch {
                        volume = player.deviceInfo.maxVolume
                        audioVolumeLatch.countDown()
                    }.apply {
                        // On timeout or a missing player this returns 0, which callers cannot tell
                        // apart from a real maximum of 0.
                        audioVolumeLatch.await(5, TimeUnit.SECONDS)
                    }
                } else {
                    volume = player.deviceInfo.maxVolume
                }
            }

            return volume
        }

    override val captionSettingSelector: CaptionSettingsSelector
        get() = exoCaptionSettingsSelector

    override val isLive: Boolean
        get() {
            return isLiveStream
        }

    override fun setSubtitleBottomMarginPosition(subtitleBottomMarginPosition: Int) {
        this.subtitleBottomMarginPosition = subtitleBottomMarginPosition
        exoCaptionSettingsSelector.setSubtitleBottomMarginPosition(subtitleBottomMarginPosition)
    }

    override val rawPlayer: Any?
        get() {
            return exoPlayer
        }

    override fun load() {
        preparePlayer()
    }

    override fun play() {
        adaptedPlayerScope.launch {
            exoPlayer?.let { player ->
                if (decoderConfiguration.releaseDecoderOnBackground) {
                    maybeReleaseDecoder(false)
                }

                handleLiveResume(player)

                // notifyRendererStarted follows play(), so it runs only when a player exists.
                player.play()

                notifyRendererStarted()
            }
        }
    }

    override fun pause() {
        adaptedPlayerScope.launch {
            exoPlayer?.let { player ->
                player.pause()
            }
            // Set even when exoPlayer is null, so the flag can say paused without a player.
            isPlaybackPaused = true

            // The decoder is released only while the app is in the background and the
            // configuration allows it. A foreground pause keeps it.
            if (!isAppInForeground && decoderConfiguration.releaseDecoderOnBackground) {
                maybeReleaseDecoder(true)
            }
        }
    }

    override fun seek(seekPositionMs: Long, seekPreference: SeekPreference?) {
        adaptedPlayerScope.launch {
            exoPlayer?.let { player ->
                // Seeks requested during an ad are kept until the ad ends
                if (player.isPlayingAd) {
                    deferredSeekPositionMs = seekPositionMs
                } else {
                    // A null preference falls back to maybeSeek. Note this is the method
                    // parameter, not the constructor's seekPreference.
                    if (seekPreference != null) {
                        maybeSeekWithSeekPreference(seekPositionMs, seekPreference)
                    } else {
                        maybeSeek(seekPositionMs)
                    }
                }
            }
        }
    }

}
