/*
 * Turns media3 player, analytics, media-source and surface callbacks into updates of the adapter's
 * streamInformation and into auxiliary events for PlayerAdapter.Listener. The adapter is held only
 * weakly, so each handler reads it again through a getter and skips its work once it is gone.
 * Stream data is updated by copying the adapter's current StreamInformation with the new fields,
 * or by falling back to a default StreamInformation when the adapter holds none. After a decoder
 * starts, the stored value also goes through a PlaybackSessionStats pass. Network data and DRM
 * timestamps live in this listener between callbacks, and the timestamps produce the license load
 * time.
 */
package com.ixletor.vstb7.player.internal.exo

import android.graphics.SurfaceTexture
import android.os.Build
import android.view.SurfaceHolder
import android.view.TextureView
import android.view.View

import androidx.media3.common.Format
import androidx.media3.common.Metadata
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.extractor.metadata.emsg.EventMessage
import androidx.media3.extractor.metadata.id3.BinaryFrame
import androidx.media3.extractor.metadata.id3.TextInformationFrame

import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.info.playback.DecoderInfo
import com.ixletor.vstb7.player.info.playback.MetadataInformation
import com.ixletor.vstb7.player.info.playback.NetworkInformation
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.info.playback.VideoResolution
import com.ixletor.vstb7.player.internal.PlaybackSessionStats
import com.ixletor.vstb7.player.internal.exo.metadata.MetaTagExoBinary
import com.ixletor.vstb7.player.internal.exo.metadata.MetaTagExoEmsg
import com.ixletor.vstb7.player.internal.exo.metadata.MetaTagExoTextInformation
import com.ixletor.vstb7.player.internal.exo.util.buildTrackVariantInfo
import com.ixletor.vstb7.player.internal.exo.util.getBufferedRange
import com.ixletor.vstb7.player.internal.exo.util.getCodecType
import com.ixletor.vstb7.player.internal.exo.util.getCodecTypeV29
import com.ixletor.vstb7.player.internal.exo.util.maybeGenerateDRMSessionContextErrorMessage
import com.ixletor.vstb7.player.internal.exo.util.toVSTB7TrackType
import com.ixletor.vstb7.player.info.playback.MetaTag
import com.ixletor.vstb7.player.model.TrackVariantInfo

import java.io.IOException
import java.lang.ref.WeakReference

/**
 * A single object registered for five callback interfaces, so one instance serves player events,
 * load events and whichever render surface the adapter uses.
 */
internal class ExoPlayerComponentListener(
    exoPlayerAdapter: ExoPlayerAdapter,
    private val exoLogger: Logger,
    private val listener: PlayerAdapter.Listener
) : MediaSourceEventListener, Player.Listener,
    SurfaceHolder.Callback, TextureView.SurfaceTextureListener, AnalyticsListener {

    /**
     * Weak so that this listener, once registered with the player and the views, does not keep the
     * adapter reachable; any read may return null after collection.
     */
    private val exoPlayerAdapterWeak = WeakReference(exoPlayerAdapter)
    /**
     * Evaluated on every access, so two reads in one handler can give different results; handlers
     * copy it into a local or return early when it must stay non-null.
     */
    private val exoPlayerAdapter
        get() = exoPlayerAdapterWeak.get()

    /**
     * The last network snapshot sent; each completed load copies it, so fields not named in that
     * copy keep their earlier values.
     */
    private var networkInformation = NetworkInformation()

    override fun onAudioEnabled(
        eventTime: EventTime,
        counters: DecoderCounters
    ) {
        exoLogger.trace { "Audio was Enabled" }
    }

    /**
     * Stores the audio decoder name and its codec type in the stream info and emits
     * EV_AUX_STREAM_INFO_CHANGED, then runs the stored value through PlaybackSessionStats.
     */
    override fun onAudioDecoderInitialized(
        eventTime: EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {
        exoLogger.trace { "Audio Decoder was Initialized" }
        // The local copy is needed as the receiver for getCodecType; the handler stops here if the
        // adapter has already been collected.
        val exoPlayerAdapter = exoPlayerAdapter ?: return

        this.exoPlayerAdapter?.let { adapter ->
            val streamInformation =
                (this.exoPlayerAdapter?.streamInformation?.copy(
                    audioDecoderInfo = DecoderInfo(
                        decoderName,
                        exoPlayerAdapter.getCodecType(decoderName)
                    )
                ) ?: StreamInformation()
                    ).also {
                        // Emitted before the assignment below and before the PlaybackSessionStats
                        // pass, so the listener receives the copy without that pass applied.
                        listener.onAuxiliaryEvent(PlayerAdapter.EV_AUX_STREAM_INFO_CHANGED, it)
                    }
            adapter.streamInformation = streamInformation
        }
        // Runs after the store above, so getUpdatedStreamInfo starts from the info that already
        // holds the new audio decoder; a null result resets the info to a default
        // StreamInformation.
        this@ExoPlayerComponentListener.exoPlayerAdapter?.let { adapter ->
            val streamInformation = PlaybackSessionStats()
                .getUpdatedStreamInfo(this.exoPlayerAdapter?.streamInformation)
            adapter.streamInformation = streamInformation ?: StreamInformation()
        }
    }

    override fun onAudioInputFormatChanged(
        eventTime: EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        exoLogger.trace {
            "Audio Input Format was Changed: ${TrackVariantInfo.Type.AUDIO} format: ${
                Format.toLogString(
                    format
                )
            }"
        }
    }

    override fun onAudioUnderrun(
        eventTime: EventTime,
        bufferSize: Int,
        bufferSizeMs: Long,
        elapsedSinceLastFeedMs: Long
    ) {
        exoLogger.trace { "Audio Underrun" }
    }

    override fun onAudioDisabled(
        eventTime: EventTime,
        counters: DecoderCounters
    ) {
        exoLogger.trace { "Audio was Disabled" }
    }

    /**
     * Only traces; nothing is recorded at load start.
     */
    @Deprecated("Deprecated in Java")
    override fun onLoadStarted(
        eventTime: EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        exoLogger.trace { "Load was Started" }
    }

    /**
     * Runs on each finished load: it refreshes the buffer, frame-rate and frame-drop fields of the
     * stream info, then measures this load's throughput and publishes a new NetworkInformation.
     */
    override fun onLoadCompleted(
        eventTime: EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        exoLogger.trace { "Load was Completed" }

        // The non-null local is used later for bandwidthMeter, so the rest of the handler only
        // runs while the adapter exists.
        val exoPlayerAdapter = exoPlayerAdapter ?: return

        this.exoPlayerAdapter?.let { adapter ->
            val streamInformation =
                this.exoPlayerAdapter?.streamInformation?.let {
                    // The frame rate comes from the loaded track's format and is truncated, e.g.
                    // 29.97 becomes 29; decoded and displayed rates both get this value, and -1 is
                    // used when the load has no track format.
                    it.copy(
                        bufferedRange = exoPlayerAdapter.getBufferedRange(),
                        decodedFrameRate =
                        mediaLoadData.trackFormat?.frameRate?.toInt() ?: -1,
                        displayedFrameRate =
                        mediaLoadData.trackFormat?.frameRate?.toInt() ?: -1,
                        videoFrameProcessingOffsetAverage =
                        this.exoPlayerAdapter?.getVideoFrameProcessingOffsetAverage()
                            ?: -1L,
                        droppedToKeyframeCount =
                        this.exoPlayerAdapter?.getDroppedToKeyframeCount() ?: -1
                    )
                }
                    ?: StreamInformation()
            adapter.streamInformation = streamInformation
        }

        // Throughput of this single load, e.g. 500000 bytes in 2000 ms gives 4000000 bits / 2.0 s
        // = 2000000 bits/sec; a zero duration yields 0 rather than dividing by zero.
        val bits = loadEventInfo.bytesLoaded * 8
        val seconds = loadEventInfo.loadDurationMs / 1000.0
        val bitsPerSecond = if (seconds == 0.0) 0 else (bits / seconds).toInt()

        exoLogger.trace { "Observed Bandwidth:$bitsPerSecond bits/sec" }

        // The meter's running estimate, sent next to the single-load figure as
        // averageEstimatedBandwidth.
        val newEstimate = exoPlayerAdapter.bandwidthMeter.bitrateEstimate

        // The bitrate and id fields come from the loaded track's format and fall back to -1 or
        // "UNKNOWN" when the load carries no format.
        val loadInfo =
            networkInformation.copy(
                remoteAddress = loadEventInfo.dataSpec.uri.toString(),
                estimatedBandwidth = bitsPerSecond,
                averageEstimatedBandwidth = newEstimate,
                contentItemName = mediaLoadData.trackFormat?.id ?: "UNKNOWN",
                bpsVideoArray = mediaLoadData.trackFormat?.bitrate ?: -1,
                mediaStartTimeMs = mediaLoadData.mediaStartTimeMs,
                elapsedRealtimeMs = loadEventInfo.elapsedRealtimeMs,
                bpsDelivered = loadEventInfo.bytesLoaded,
                bpsDeliveredVideo = mediaLoadData.trackFormat?.averageBitrate
                    ?: -1,
                bpsMeasuredVideo = mediaLoadData.trackFormat?.peakBitrate ?: -1
            )

        // The listener gets the same object that is then stored, so the next load copies from what
        // was last published.
        listener.onAuxiliaryEvent(PlayerAdapter.EV_AUX_NETWORK_INFO_CHANGED, loadInfo)

        networkInformation = loadInfo
    }

    override fun onLoadCanceled(
        eventTime: EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        exoLogger.trace { "Load was Canceled" }
    }

    override fun onLoadError(
        eventTime: EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        exoLogger.trace { "Load Error: ${error.localizedMessage}" }
    }

    override fun onUpstreamDiscarded(eventTime: EventTime, mediaLoadData: MediaLoadData) {
        exoLogger.trace { "Upstream was Discarded" }
    }

    /**
     * Runs only when the new downstream data has a format: it maps the media3 track type, builds a
     * TrackVariantInfo, tells the adapter first and the listener second, and for video also stores
     * the new resolution.
     */
    override fun onDownstreamFormatChanged(eventTime: EventTime, mediaLoadData: MediaLoadData) {
        exoLogger.trace {
            "Downstream Format was Changed: type: ${
                mediaLoadData.trackType
            } format: ${Format.toLogString(mediaLoadData.trackFormat)}"
        }
        mediaLoadData.trackFormat?.let { format ->
            val trackType = toVSTB7TrackType(mediaLoadData.trackType)
            val info = buildTrackVariantInfo(trackType, format)
            exoPlayerAdapter?.handleActiveTrackChanged(info)
            listener.onAuxiliaryEvent(PlayerAdapter.EV_AUX_TRACK_SELECTION_CHANGED, info)

            if (info.type == TrackVariantInfo.Type.VIDEO) {
                // The adapter is read again inside the block, so the copy is made from the
                // adapter's stream info as it is at that moment.
                exoPlayerAdapter?.let {
                    val streamInformation =
                        (exoPlayerAdapter?.streamInformation
                            ?.copy(videoResolution = VideoResolution(info.width, info.height))
                            ?: StreamInformation())
                    it.streamInformation = streamInformation
                }
            }
        }
    }

    override fun onVideoEnabled(
        eventTime: EventTime,
        counters: DecoderCounters
    ) {
        exoLogger.trace { "Video was Enabled" }
    }

    /**
     * Stores the video decoder name and codec type together with the current frame-offset and
     * keyframe-drop figures, emits EV_AUX_STREAM_INFO_CHANGED, then runs the stored value through
     * PlaybackSessionStats in the same order as the audio handler.
     */
    override fun onVideoDecoderInitialized(
        eventTime: EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {
        exoLogger.trace { "Video Decoder was Initialized" }

        val adapter = exoPlayerAdapter ?: return

        // From API 29 the codec type comes from getCodecTypeV29; on older releases it comes from
        // getCodecType.
        val codecType = if (Util.SDK_INT >= Build.VERSION_CODES.Q)
            adapter.getCodecTypeV29(decoderName)
        else adapter.getCodecType(decoderName)

        exoPlayerAdapter?.let {
            val streamInformation =
                exoPlayerAdapter?.streamInformation
                    ?.copy(
                        videoDecoderInfo = DecoderInfo(
                            codecName = decoderName,
                            codecType = codecType
                        ),
                        videoFrameProcessingOffsetAverage = exoPlayerAdapter?.getVideoFrameProcessingOffsetAverage()
                            ?: -1L,
                        droppedToKeyframeCount = exoPlayerAdapter?.getDroppedToKeyframeCount()
                            ?: -1
                    )
                    ?: StreamInformation()

            listener.onAuxiliaryEvent(PlayerAdapter.EV_AUX_STREAM_INFO_CHANGED, streamInformation)
            it.streamInformation = streamInformation
        }
        // Runs after the store above, so the PlaybackSessionStats pass sees the new decoder info;
        // the event already sent does not include its result.
        exoPlayerAdapter?.let {
            val streamInformation =
                (PlaybackSessionStats().getUpdatedStreamInfo(exoPlayerAdapter?.streamInformation)
                    ?: StreamInformation())

            it.streamInformation = streamInformation
        }
    }

    /**
     * Records the new resolution and frame counters in the stream info without emitting an event,
     * then hands the format's bitrate to the adapter.
     */
    override fun onVideoInputFormatChanged(
        eventTime: EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        exoLogger.trace {
            "Video Input Format was Changed: ${TrackVariantInfo.Type.VIDEO} format: ${
                Format.toLogString(
                    format
                )
            }"
        }

        exoPlayerAdapter?.let {
            val streamInformation =
                exoPlayerAdapter?.streamInformation?.copy(
                    videoResolution = VideoResolution(format.width, format.height),
                    videoFrameProcessingOffsetAverage = exoPlayerAdapter?.getVideoFrameProcessingOffsetAverage()
                        ?: -1L,
                    droppedToKeyframeCount = exoPlayerAdapter?.getDroppedToKeyframeCount() ?: -1
                )
                    ?: StreamInformation()
            it.streamInformation = streamInformation
        }
        // The bitrate is passed on as is, including -1 when media3 reports no value for it.
        exoPlayerAdapter?.handleVideoBitrateChanged(format.bitrate.toLong())
    }

    /**
     * Both dropped-frame fields are overwritten with the count of this report, not added to
     * earlier counts.
     */
    override fun onDroppedVideoFrames(
        eventTime: EventTime,
        count: Int,
        elapsedMs: Long
    ) {
        exoLogger.trace { "Video Frames were Dropped" }
        exoPlayerAdapter ?: return
        exoPlayerAdapter?.let {
            val streamInformation =
                exoPlayerAdapter?.streamInformation?.copy(
                    droppedDecodedFrameCount = count,
                    droppedDisplayableFrameCount = count,
                    videoFrameProcessingOffsetAverage = exoPlayerAdapter?.getVideoFrameProcessingOffsetAverage()
                        ?: -1L,
                    droppedToKeyframeCount = exoPlayerAdapter?.getDroppedToKeyframeCount() ?: -1
                )
                    ?: StreamInformation()
            it.streamInformation = streamInformation
        }
    }

    /**
     * Computes the display aspect ratio as width times pixel ratio divided by height, e.g. 720x576
     * with 1.4222 gives about 1.778. A positive result is applied to the layout and announced.
     */
    override fun onVideoSizeChanged(eventTime: EventTime, videoSize: VideoSize) {
        exoLogger.trace { "Video Size was Changed" }

        // Skips the update only when both dimensions are zero.
        if (videoSize.height != 0 || videoSize.width != 0) {
            val videoRatio = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
            if (videoRatio > 0f) {
                exoLogger.trace { "videoAspectRatio = $videoRatio" }
                exoPlayerAdapter?.let {
                    // Nothing is resized when the adapter has no aspectRatioFrameLayout.
                    it.aspectRatioFrameLayout?.setAspectRatio(videoRatio)
                }

                // Sends the player module's own VideoSize model, built from the media3 values, not
                // the media3 type itself.
                this@ExoPlayerComponentListener.listener.onAuxiliaryEvent(
                    PlayerAdapter.EV_AUX_VIDEO_SIZE_CHANGED,
                    com.ixletor.vstb7.player.model.VideoSize(
                        width = videoSize.width,
                        height = videoSize.height,
                        pixelWidthHeightRatio = videoSize.pixelWidthHeightRatio
                    )
                )
            }
        }
    }

    override fun onRenderedFirstFrame(
        eventTime: EventTime,
        output: Any,
        renderTimeMs: Long
    ) {
        exoLogger.trace { "First Frame was Rendered" }
        // The event carries no payload; output and render time are not forwarded.
        this@ExoPlayerComponentListener.listener.onAuxiliaryEvent(PlayerAdapter.EV_AUX_RENDERED_FIRST_FRAME)
    }

    override fun onVideoDisabled(
        eventTime: EventTime,
        counters: DecoderCounters
    ) {
        exoLogger.trace { "Video was Disabled" }
    }

    /**
     * Converts binary ID3 frames, text ID3 frames and emsg event messages into MetaTag wrappers,
     * keeping their order; other entry types are ignored. The event is sent only when at least one
     * entry was converted.
     */
    override fun onMetadata(eventTime: EventTime, metadata: Metadata) {
        exoLogger.trace { "Metadata: $metadata" }
        val metadataList = mutableListOf<MetaTag>()
        for (i in 0 until metadata.length()) {
            when (val entry = metadata[i]) {
                is BinaryFrame -> metadataList += entry.let { MetaTagExoBinary(it) }
                is EventMessage -> metadataList += entry.let { MetaTagExoEmsg(it) }
                is TextInformationFrame -> metadataList += entry.let { MetaTagExoTextInformation(it) }
            }
        }

        if (metadataList.isNotEmpty())
            listener.onAuxiliaryEvent(
                PlayerAdapter.EV_AUX_METADATA_INFO_CHANGED,
                MetadataInformation(
                    metaTags = metadataList
                )
            )
    }

    override fun onAudioCodecError(eventTime: EventTime, audioCodecError: Exception) {
        exoLogger.trace { "Audio Codec Error: ${audioCodecError.localizedMessage}}" }
    }

    /**
     * Forwards the player's own volume as a Float, unlike the device volume below.
     */
    override fun onVolumeChanged(eventTime: EventTime, volume: Float) {
        exoLogger.trace { "Audio Volume was Changed: $volume" }
        this@ExoPlayerComponentListener.listener.onAuxiliaryEvent(
            PlayerAdapter.EV_AUX_AUDIO_VOLUME_CHANGED,
            volume
        )
    }

    /**
     * Only the device volume level is forwarded; the muted flag is not sent on.
     */
    override fun onDeviceVolumeChanged(eventTime: EventTime, volume: Int, muted: Boolean) {
        exoLogger.trace { "Device Audio Volume was Changed: $volume" }
        this@ExoPlayerComponentListener.listener.onAuxiliaryEvent(
            PlayerAdapter.EV_AUX_DEVICE_AUDIO_VOLUME_CHANGED,
            volume
        )
    }

    /**
     * Beyond the trace, on API 23 and newer it asks for a DRM session context message and traces
     * it when one is produced.
     */
    override fun onVideoCodecError(eventTime: EventTime, videoCodecError: Exception) {
        exoLogger.trace { "Video Codec Error: ${videoCodecError.localizedMessage}}" }
        val drmMessage =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                maybeGenerateDRMSessionContextErrorMessage()
            else null

        drmMessage?.let { exoLogger.trace { it } }
    }

    override fun onVideoFrameProcessingOffset(
        eventTime: EventTime,
        totalProcessingOffsetUs: Long,
        frameCount: Int
    ) {
        exoLogger.trace { "Video FrameProcessing Offset: $totalProcessingOffsetUs - frameCount: $frameCount" }
    }

    /**
     * Passes only the cue list on to the adapter and does nothing once the adapter has been
     * collected.
     */
    override fun onCues(cueGroup: CueGroup) {
        exoPlayerAdapterWeak.get()?.onCues(cueGroup.cues) ?: run { return }
    }

    override fun onSurfaceTextureAvailable(
        surface: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        exoLogger.trace { "Surface Texture with tag ${(exoPlayerAdapter?.exoRenderingView as View).tag} is Available" }
        // Connects the player to the texture view once its surface exists; returns early when the
        // adapter is gone.
        exoPlayerAdapter?.setVideoTextureView() ?: run { return }
    }

    override fun onSurfaceTextureSizeChanged(
        surface: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        exoLogger.trace { "Surface Texture with tag ${(exoPlayerAdapter?.exoRenderingView as View).tag} Size has Changed" }
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself, and both paths
     * return false.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        exoLogger.trace { "Surface Texture with tag ${(exoPlayerAdapter?.exoRenderingView as View).tag} has been destroyed" }
        exoPlayerAdapter?.unsetVideoTextureView() ?: run { return false }
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        exoLogger.trace { "Surface Texture with tag ${(exoPlayerAdapter?.exoRenderingView as View).tag} has been updated" }
    }

    /**
     * Attaches the player to the SurfaceView only when the holder's surface is valid; an invalid
     * surface is left alone.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        val adapter = exoPlayerAdapter ?: return
        if (holder.surface.isValid) {
            adapter.setVideoSurfaceView()
            exoLogger.trace { "SurfaceView with tag ${(exoPlayerAdapter?.exoRenderingView as View).tag} has been created" }
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        exoLogger.trace { "SurfaceView with tag ${(exoPlayerAdapter?.exoRenderingView as View).tag} has changed" }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        exoLogger.trace { "Surface was Destroyed" }
        // Detaches the player from the SurfaceView; the following trace is skipped when the
        // adapter is gone.
        exoPlayerAdapter?.unsetVideoSurfaceView() ?: run { return }
        exoLogger.trace { "SurfaceView with tag ${(exoPlayerAdapter?.exoRenderingView as View).tag} has been destroyed" }
    }

    /**
     * Realtime stamp of the last DRM key load; 0 means none has been recorded yet.
     */
    private var drmKeyLoadedTimeMs: Long = 0L
    /**
     * Realtime stamp of the last DRM session acquisition; 0 means none has been recorded yet.
     */
    private var drmSessionAcquireTimeMs: Long = 0L

    /**
     * Stamps the key-load time before computing, so getLicenseLoadTime uses this event, then
     * stores the startup data returned by recordLicenseLoadTimeMs in the adapter.
     */
    override fun onDrmKeysLoaded(eventTime: EventTime) {
        super.onDrmKeysLoaded(eventTime)
        drmKeyLoadedTimeMs = eventTime.realtimeMs
        exoPlayerAdapter?.run {
            updateStreamStartUpTimeData(
                streamStartUpTimeData
                    .recordLicenseLoadTimeMs(getLicenseLoadTime())
            )
        }
    }

    /**
     * Only records the time; it must arrive before onDrmKeysLoaded for a non-zero license time to
     * be recorded.
     */
    override fun onDrmSessionAcquired(eventTime: EventTime, state: Int) {
        super.onDrmSessionAcquired(eventTime, state)
        drmSessionAcquireTimeMs = eventTime.realtimeMs
    }

    /**
     * Difference between the latest key load and the latest session acquisition, e.g. acquired at
     * 10000 ms and loaded at 10350 ms gives 350; it is 0 while either stamp is still unset.
     */
    private fun getLicenseLoadTime(): Long =
        if (drmKeyLoadedTimeMs != 0L && drmSessionAcquireTimeMs != 0L)
            drmKeyLoadedTimeMs - drmSessionAcquireTimeMs
        else 0L
}
