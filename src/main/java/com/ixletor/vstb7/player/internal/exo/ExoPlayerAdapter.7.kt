package com.ixletor.vstb7.player.internal.exo

import android.content.Context
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.text.Cue
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.session.MediaSession
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.SubtitleView
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.MediaPlaylistControllable
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.info.playback.VideoResolution
import com.ixletor.vstb7.player.internal.exo.error.isRecoverable
import com.ixletor.vstb7.player.internal.exo.error.toError
import com.ixletor.vstb7.player.internal.exo.util.playbackActionToPlayerCommand
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.playbackError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This excerpt is one section of the adapter class. It covers attaching the render target
// (surface, holder or texture view) to the player, forwarding subtitle cues, reading playback
// positions, building the media session, and reacting to playback state, errors and suppression.
// Members used here but declared in other sections:
//   internal fun getAppContext(): Context
//   fun getPlaybackProperties(): PlaybackProperties
//   fun isLive(): Boolean
//   fun seekToLiveEdge()
//   private fun maybeBuildAndPrepareThumbnailPlayer()
//   fun activeTrackVariant(type: TrackVariantInfo.Type): TrackVariantInfo
//   private fun notifyRendererStarted()
internal class ExoPlayerAdapter(
  private val drmScheme: DRMScheme,
  private val appContext: Context,
  override val listener: PlayerAdapter.Listener,
  private val adapterLogger: Logger,
  private val excludeMediaSession: Boolean,
  private val adaptedPlayerScope: CoroutineScope,
  private val exoPlayerListener: ExoPlayerListener,
  private val exoPlayerComponentListener: ExoPlayerComponentListener,
) : PlayerAdapter, MediaPlaylistControllable {

  private var exoRenderingView: View? = null
  private var exoRenderingSurface: Surface? = null
  private var exoSubtitleView: SubtitleView? = null
  private var currentErrorCount: Int = 0
  private var isSeekPending = false
  private var isPlayerInErrorRecoveryFlow: Boolean = false
  private lateinit var streamInformation: StreamInformation
  private var exoPlayer: ExoPlayer? = null
  private var mediaSource: MediaSource? = null
  private var aspectRatioFrameLayout: AspectRatioFrameLayout? = null
  private var subtitleBottomMarginPosition: Int = 0
  private var contentPosition: Long = 0

  override var mediaSession: MediaSession? = null

  private fun setVideoRenderingView(view: View) {
    // The attach helpers read exoRenderingView, not this argument, so that field must already hold
    // this view.
    when (view) {
      is SurfaceHolder -> {
        setVideoSurfaceHolder()
      }
      is SurfaceView -> {
        // Attaches now only if the surface already exists. The callback is registered either way
        // so a later surface creation can attach it.
        if (view.holder.surface.isValid) {
          setVideoSurfaceView()
        }
        view.holder.addCallback(exoPlayerComponentListener)
      }
      is TextureView -> {
        // Same pattern as SurfaceView: attach if the texture is available now, and always listen
        // for it becoming available.
        if (view.isAvailable) {
          setVideoTextureView()
        }
        view.surfaceTextureListener = exoPlayerComponentListener
      }
      else -> {
        listener.onError(
          playbackError(
            520,
            "Invalid surface provided for rendering. Only SurfaceView, SurfaceHolder and TextureView are supported for playback.",
          ),
        )
      }
    }

    // Index 0 keeps the video behind the layout's other children.
    aspectRatioFrameLayout?.addView(exoRenderingView, 0)
  }

  internal fun setVideoSurfaceView() {
    exoRenderingView?.let {
      adapterLogger.info { "surface = $it" }
      exoPlayer?.let { player ->
        if (player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
          player.setVideoSurfaceView(it as SurfaceView)
          adapterLogger.info { "successfully set surface view" }
        } else {
          adapterLogger.error { "set surface view command not available" }
        }
      }
    }
  }

  internal fun unsetVideoSurfaceView() {
    exoRenderingView?.let {
      adapterLogger.info { "surface = $it" }
      exoPlayer?.let { player ->
        if (player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
          player.setVideoSurfaceView(null)
          adapterLogger.info { "successfully unset surface view" }
        } else {
          adapterLogger.error { "unset surface view command not available" }
        }
      }
    }
  }

  private fun setVideoSurfaceHolder() {
    exoRenderingView?.let {
      adapterLogger.info { "surface = $it" }
      exoPlayer?.let { player ->
        if (player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
          player.setVideoSurfaceHolder(it as SurfaceHolder)
          adapterLogger.info { "successfully set surface holder" }
        } else {
          adapterLogger.error { "unset surface holder command not available" }
        }
      }
    }
  }

  internal fun setVideoTextureView() {
    exoRenderingView?.let {
      adapterLogger.info { "surface = $it" }
      exoPlayer?.let { player ->
        if (player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
          player.setVideoTextureView(it as TextureView)
          adapterLogger.info { "successfully set texture view" }
        } else {
          adapterLogger.error { "set texture view command not available" }
        }
      }
    }
  }

  internal fun unsetVideoTextureView() {
    exoRenderingView?.let {
      adapterLogger.info { "surface = $it" }
      exoPlayer?.let { player ->
        if (player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
          player.setVideoTextureView(null)
          adapterLogger.info { "successfully unset texture view" }
        } else {
          adapterLogger.error { "unset texture view command not available" }
        }
      }
    }
  }

  private fun setVideoSurface() {
    exoRenderingSurface?.let {
      adapterLogger.info { "surface = $it" }
      exoPlayer?.let { player ->
        if (player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
          player.setVideoSurface(it)
          adapterLogger.info { "successfully set surface" }
        } else {
          adapterLogger.error { "set surface command not available" }
        }
      }
    }
  }

  private fun unsetVideoSurface() {
    exoRenderingSurface?.let {
      adapterLogger.info { "surface = $it" }
      exoPlayer?.let { player ->
        if (player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
          player.setVideoSurface(null)
          adapterLogger.info { "successfully unset surface" }
        } else {
          adapterLogger.error { "unset surface command not available" }
        }
      }

      // Cleared even when the command is unavailable, so setVideoSurface does nothing until a new
      // surface is assigned.
      exoRenderingSurface = null
    }
  }

  internal fun onCues(cues: MutableList<Cue>) {
    adapterLogger.trace { "Active text type is of : ${activeTrackVariant(TrackVariantInfo.Type.TEXT).mimeType}" }
    // Rewritten cues lose their line and position so the view places them itself. The other layout
    // fields are copied, and bitmap and text only when present.
    if (shouldOverrideCues(cues)) {
      val parsedSubs = mutableListOf<Cue>()
      cues.forEach { cue ->
        val modifiedSub = Cue.Builder()
          .setLine(Cue.DIMEN_UNSET.toFloat(), cue.verticalType)
          .setPosition(Cue.DIMEN_UNSET.toFloat())
          .setBitmapHeight(cue.bitmapHeight)
          .setLineAnchor(cue.lineAnchor)
          .setMultiRowAlignment(cue.multiRowAlignment)
          .setTextSize(cue.textSize, cue.textSizeType)
          .setPositionAnchor(cue.positionAnchor)
          .setShearDegrees(cue.shearDegrees)
          .setSize(cue.size)
          .setTextAlignment(cue.textAlignment)
          .setVerticalType(cue.verticalType)
          .apply {
            cue.bitmap?.let {
              setBitmap(it)
            }
          }
          .apply {
            cue.text?.let {
              setText(it)
            }
          }
          .build()
        parsedSubs.add(modifiedSub)
      }

      exoSubtitleView?.setCues(parsedSubs)
    } else {
      exoSubtitleView?.setCues(cues)
    }
  }

  private fun shouldOverrideCues(cues: MutableList<Cue>): Boolean {
    val isWebVTT = activeTrackVariant(TrackVariantInfo.Type.TEXT).mimeType == MimeTypes.TEXT_VTT
    // The margin defaults to 0, so cues are rewritten unless the margin is negative. Only then
    // does the WebVTT check apply.
    return if (subtitleBottomMarginPosition >= 0) {
      true
    } else if (isWebVTT) {
      // takeWhile then isNotEmpty is true exactly when the first cue's line is -1f. An empty list
      // gives false.
      cues.takeWhile { it.line == -1f }.isNotEmpty()
    } else {
      false
    }
  }

  internal fun getCurrentPlayerPosition(): Long {
    // 0 when no player exists. The same fallback applies to the buffered, percentage and duration
    // getters.
    return exoPlayer?.contentPosition ?: 0
  }

  internal fun getBufferedPosition(): Long = exoPlayer?.contentBufferedPosition ?: 0

  internal fun getBufferedPercentage(): Int = exoPlayer?.bufferedPercentage ?: 0

  internal fun getContentDuration(): Long = exoPlayer?.contentDuration ?: 0L

  private fun createMediaSession(player: ExoPlayer) {
    if (excludeMediaSession) {
      adapterLogger.trace { "MediaSession instance is not created based on player's configuration" }
      return
    }
    adaptedPlayerScope.launch {
      // The null check runs inside the coroutine, so a session that already exists is kept.
      if (mediaSession == null) {
        mediaSession = MediaSession.Builder(getAppContext(), player)
          .setId("$MEDIA_SESSION_TAG_ID:${System.currentTimeMillis()}")
          .setCallback(MediaSessionCallback(this@ExoPlayerAdapter))
          .build()
        // Media session playback actions are enabled only when the properties list at least one.
        exoPlayerListener.setSupportMediaSessionPlaybackActions(getPlaybackProperties().mediaSessionPlaybackActions.isNotEmpty())
      }
    }
  }

  private fun getSupportedPlayerCommands(playbackActions: Array<Long>): Player.Commands {
    val playerCommandsBuilder = Player.Commands.Builder()
    playbackActions.forEach {
      val command = playbackActionToPlayerCommand(it)
      // Actions with no matching command are logged and left out. An empty array yields an empty
      // command set.
      if (command != Player.COMMAND_INVALID) {
        playerCommandsBuilder.add(command)
      } else {
        adapterLogger.error {
          "Action $it is not supported by QuickPlay Player yet."
        }
      }
    }

    return playerCommandsBuilder.build()
  }

  internal fun handleExoPlaybackStateChanged(playbackState: Int) {
    adapterLogger.trace { "Exoplayer state $playbackState" }
    when (playbackState) {
      ExoPlayer.STATE_IDLE -> {
        // While recovering, idle is expected from re-preparing and is not reported as 101.
        if (!isPlayerInErrorRecoveryFlow) {
          listener.onEvent(101)
        } else {
          adapterLogger.trace { "Player is retrying" }
        }
      }

      ExoPlayer.STATE_BUFFERING -> {
        listener.onEvent(106)
        val bufferTimeoutMs = getPlaybackProperties().preferredBufferTimeoutMs
        // The watch starts only when a buffer timeout is configured. Otherwise buffering only
        // emits 106.
        if (bufferTimeoutMs != null) {
          startWatchingBufferTimeout(bufferTimeoutMs)
        }
      }

      ExoPlayer.STATE_READY -> {
        exoPlayer?.let { player ->
          player.videoFormat?.let { videoFormat ->
            streamInformation = streamInformation.copy(
              videoResolution = VideoResolution(
                videoFormat.width,
                videoFormat.height,
              ),
            )
          }
        }

        maybeBuildAndPrepareThumbnailPlayer()

        listener.onEvent(102)

        // 109 is emitted once, on the first READY after a pending seek.
        if (isSeekPending) {
          isSeekPending = false
          listener.onEvent(109)
        }

        notifyRendererStarted()
      }

      ExoPlayer.STATE_ENDED -> {
        listener.onEvent(105)
      }
    }

    if (playbackState != ExoPlayer.STATE_BUFFERING) {
      listener.onEvent(107)
      stopWatchingBufferTimeout()
    }
  }

  private fun startWatchingBufferTimeout(bufferTimeoutMs: Long) {
    bufferTimeoutWatch = BufferTimeoutWatch(bufferTimeoutMs, this).start()
  }

  private fun stopWatchingBufferTimeout() {
    val bufferTimeoutMs = getPlaybackProperties().preferredBufferTimeoutMs
    // The same null check as at start, so no cancel is attempted when no watch was configured.
    if (bufferTimeoutMs != null) {
      adapterLogger.trace { "Cancel TimerBuffering on Buffering State" }
      bufferTimeoutWatch?.cancel()
    }
  }

  internal fun handleExoPlayerError(exception: ExoPlaybackException) {
    val error = exception.toError(appContext)

    // Retries only while currentErrorCount is below the configured maximum, and this section never
    // resets it. With a maximum of 3, the first three recoverable errors restart playback and the
    // fourth goes to the listener. A maximum of 0 reports every error.
    if (exception.isRecoverable(error) &&
      currentErrorCount < getPlaybackProperties().preferredMaxPlaybackRecoveryRetryCount
    ) {
      currentErrorCount++
      playbackRecoveryStarted(error)
    } else {
      maybeThrowError(error)
    }
  }

  /**
   * Same retry rule as the ExoPlaybackException overload, but the conversion also learns whether
   * the scheme is Widevine.
   */
  internal fun handleExoPlayerError(exception: PlaybackException) {
    val isWidevine = drmScheme == DRMScheme.WIDEVINE

    val error = exception.toError(appContext, isWidevine)

    if (exception.isRecoverable(error) &&
      currentErrorCount < getPlaybackProperties().preferredMaxPlaybackRecoveryRetryCount
    ) {
      currentErrorCount++
      playbackRecoveryStarted(error)
    } else {
      maybeThrowError(error)
    }
  }

  private fun playbackRecoveryStarted(error: Error) {
    // Without a player nothing is retried or reported, though the retry was already counted.
    exoPlayer?.let { exoPlayer ->
      adapterLogger.trace { "Player recovery started" }
      isPlayerInErrorRecoveryFlow = true
      // Order matters: the flag is set first so the idle state raised by prepare does not emit
      // 101. Live streams get their media source back before the seek to the live edge. prepare
      // comes last so it resumes from the seek target.
      listener.onPlaybackRecoveryFlowStarted(error)
      if (isLive()) {
        mediaSource?.let {
          exoPlayer.setMediaSource(it)
        }
      }
      maybeSeekAfterPlaybackRecovered()
      exoPlayer.prepare()
    }
  }

  private fun playbackRecoveryEnded() {
    adapterLogger.trace { "Player recovery ended" }
    isPlayerInErrorRecoveryFlow = false
    listener.onPlaybackRecoveryFlowEnded()
  }

  private fun maybeSeekAfterPlaybackRecovered() {
    if (isLive()) {
      seekToLiveEdge()
    } else {
      seek(contentPosition)
    }
  }

  private fun maybeThrowError(error: Error) {
    // Ends recovery before reporting, so the listener sees recovery end before the final error.
    if (isPlayerInErrorRecoveryFlow) {
      playbackRecoveryEnded()
    }
    listener.onError(error)
  }

  internal fun handleSuppressionReasonChanged(suppressionReason: Int) {
    when (suppressionReason) {
      Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS -> {
        adapterLogger.info { "Transient Audio Focus Loss" }
      }

      Player.PLAYBACK_SUPPRESSION_REASON_NONE -> {
        exoPlayer?.let { player ->
          if (player.playbackState == ExoPlayer.STATE_READY && player.isPlaying) {
            listener.onEvent(103)
          }
        }
      }
    }
  }

  private fun checkPlaybackRecovery(currentPosition: Long) {
    // Recovery counts as finished once the position moves away from contentPosition.
    if (isPlayerInErrorRecoveryFlow && contentPosition != currentPosition) {
      playbackRecoveryEnded()
    }
  }

  internal fun handleSeekProcessed() {
    adapterLogger.trace { "seek processed" }
  }
}

private const val MEDIA_SESSION_TAG_ID = "EXO_ADAPTER_MEDIA_SESSION"
