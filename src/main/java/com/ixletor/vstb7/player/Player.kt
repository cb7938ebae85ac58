package com.ixletor.vstb7.player

import android.graphics.Bitmap
import android.widget.FrameLayout
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.event.Action
import com.ixletor.vstb7.player.event.EventSender
import com.ixletor.vstb7.player.event.StreamTimelineEvent
import com.ixletor.vstb7.player.event.StreamTimelineMetadata
import com.ixletor.vstb7.player.info.playback.MetadataInformation
import com.ixletor.vstb7.player.info.playback.NetworkInformation
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.ResizeMode
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.model.VideoSize
import com.ixletor.vstb7.player.text.CaptionSettingsSelector

/**
 * Most control and registration methods here have empty default bodies, so an implementation that
 * does not override them silently ignores the call.
 */
interface Player : MediaTrackControllable, MediaPlaylistControllable, EventSender {

	val playbackProperties: PlaybackProperties
	/**
	 * Per Listener.onRawPlayerReady, read this and playerAdapter only after that callback has
	 * fired.
	 */
	val streamInformation: StreamInformation?

	/**
	 * The ExoPlayer based playback engine
	 */
	val playerAdapter: PlayerAdapter

	/**
	 * For injecting extension components related to DRM.
	 */
	var drmDelegate: DRMDelegate?

	/**
	 * For retrieving the raw player engine if necessary.
	 */
	val rawPlayer: Any?

	/**
	 * Listener.onPlayerViewAvailable delivers each new container, so a cached reference to this
	 * view can go stale.
	 */
	val playerView: FrameLayout?

	/**
	 * This is the only registration method without a default. Auxiliary listeners are meant to be
	 * added after this call.
	 */
	fun addListener(listener: Listener)

	/**
	 * The default does nothing, so on an implementation without an override this call has no
	 * effect.
	 */
	fun removeListener(listener: Listener) {
		// no-op
	}

	/**
	 * Extends functionality, but should be added only after main listener is registered
	 */
	fun addAuxiliaryListener(listener: AuxiliaryListener) {
		// no-op
	}

	/**
	 * As with removeListener, the default has no effect unless overridden.
	 */
	fun removeAuxiliaryListener(listener: AuxiliaryListener) {
		// no-op
	}

	/**
	 * The content url of current stream.
	 */
	val contentURL: String?

	/**
	 * This is the player's own volume, separate from deviceAudioVolume. Per onAudioVolumeChanged
	 * it ranges from 0.0 (mute) to 1.0.
	 */
	var audioVolume: Float

	/**
	 * Muting is held in a flag separate from audioVolume.
	 */
	var audioVolumeMuted: Boolean

	/**
	 * Returns the maximum audio volume for the device.
	 *
	 * <p>The volume is expressed as an integer from 0 to this value, where 0 means mute.</p>
	 *
	 * @return The maximum volume of the audio stream.
	 */
	@get:Throws(InterruptedException::class)
	val deviceAudioMaxVolume: Int

	/**
	 * Gets or sets the audio volume for the device.
	 *
	 * <p>The getter and setter operate on an integer scale from 0 to the maximum volume provided by {@link #getDeviceAudioMaxVolume()},
	 * where 0 represents mute. Use this property to control the system's media stream volume.</p>
	 *
	 * @return The current audio volume of the device as an integer.
	 */
	@get:Throws(InterruptedException::class)
	var deviceAudioVolume: Int

	/**
	 * The defaults for pause, stop and play are empty, so an implementation must override them for
	 * playback control to work.
	 */
	fun pause() {
		// no-op
	}

	fun stop() {
		// no-op
	}

	fun play() {
		// no-op
	}

	/**
	 * Load a new stream from the media item but does not start playing.
	 */
	fun load() {
		// no-op
	}

	/**
	 * The default body neither seeks nor notifies listeners. A null seekPreference leaves the
	 * choice of seek behaviour to the implementation.
	 */
	fun seek(seekPoint: Long, seekPreference: SeekPreference? = null) {
		// no-op
	}

	/**
	 * seekForward and seekBack take no step size, so the amount is fixed by each implementation.
	 * All three defaults do nothing.
	 */
	fun seekToLiveEdge() {
		// no-op
	}

	fun seekForward() {
		// no-op
	}

	fun seekBack() {
		// no-op
	}

	/**
	 * These three states are reported together through Listener.onStateChange.
	 */
	val seekingState: SeekingState

	val playbackState: PlaybackState

	val bufferingState: BufferingState

	/**
	 * Returns the duration of the current content window in milliseconds.
	 *
	 * <p>If the duration is unknown, the returned value is [TIME_UNSET]. If the current timeline is empty, 0 is returned.</p>
	 *
	 * @return The duration of the current content window in milliseconds, or TIME_UNSET if unknown, or 0 if the timeline is empty.
	 */
	val currentWindowDurationMs: Long

	/**
	 * Returns the current playback position in the current content window, in milliseconds
	 */
	val currentTimeInWindowMs: Long

	/**
	 * Returns the playback speed. This is the factor by which the playback is sped up.
	 *
	 * <p>Default to 1.0.</p>
	 *
	 * @return The current playback speed
	 */
	@get:Throws(InterruptedException::class)
	var playbackRateFactor: Float

	var resizeMode: ResizeMode

	val captionSettingsSelector: CaptionSettingsSelector

	var subtitleBottomMarginPosition: Int

	val subtitleView: FrameLayout?

	/**
	 * Defaults to false, so an implementation that does not override this reports every stream as
	 * not live.
	 */
	val isLive: Boolean
		get() = false

	/**
	 * Returns whether the player is currently displaying an ad. This method returns true only if [PlaybackState] is by [PlaybackState.BUFFERING] | [PlaybackState.PLAYING] along with it is playing
	 * ad period. This also returns true if current period has started but has not completed its playback.
	 * Once current ad ends, this method will return false
	 *
	 * @return the playing ad state
	 */
	val isPlayingAd: Boolean
		get() = false

	/**
	 * Preferred mime type in descending order for audio.
	 *
	 * Example: arrayOf(MimeTypes.AUDIO_E_AC3_JOC, MimeTypes.AUDIO_E_AC3)
	 */
	var preferredAudioMimeTypes: Array<String>?

	/**
	 * Preferred video mime type in descending order.
	 *
	 * Example: arrayOf(MimeTypes.VIDEO_H265, MimeTypes.VIDEO_H264)
	 */
	var preferredVideoMimeTypes: Array<String>?

	/**
	 * Returns the estimated epoch time in milliseconds for a position in the current live window
	 * definition. This epoch time comes from a Date Range tag in a live HLS media playlist and
	 * respects any offsets specified in the playlist. The wall clock time can be used to
	 * present the user with the time-of-day corresponding to the current play back position.
	 *
	 * @return The estimated epoch time (Unix timestamp) in milliseconds (use epoch 0; i.e. 00:00:00
	 * UTC on 1 January 1970) or {@link C#TIME_UNSET} if no mapping to epoch time is defined.
	 *
	 */
	val currentEpochTimeMs: Long

	/**
	 * Retrieves the offset from the live edge in milliseconds.
	 *
	 * @return The offset from the live edge in milliseconds, or [C.TIME_UNSET] if the player state is not live.
	 * @see PlaybackState that is not LIVE
	 */
	val currentOffsetFromLiveEdgeMs: Long

	/**
	 * Retrieves the thumbnail url at the [positionMs] of timeline.
	 *
	 * @param positionMs, the position in content timeline
	 *
	 * @return the url to load the image
	 */
	fun getThumbnailUrl(positionMs: Long): String? {
		// A null result means no thumbnail URL is available. The default always returns null.
		return null
	}

	/**
	 * Retrieves the thumbnail at the specified content position and invokes the callback with the result.
	 *
	 * @param positionMs The position in the content timeline in milliseconds to retrieve the thumbnail.
	 * @param thumbnailHandler The callback to be invoked with the retrieved thumbnail bitmap, or null if the thumbnail could not be retrieved.
	 */
	suspend fun getThumbnail(positionMs: Long, thumbnailHandler: (Bitmap?) -> Unit) {
	}

	/**
	 * Aborts current player operation.
	 */
	fun abort(error: Error) {
		// no-op
	}

	/**
	 * Retrieves the maximum number of supported secured decoder instances for the given MIME type and tunneling mode.
	 *
	 * @param mimeType The MIME type to check for secured decoder support. Defaults to the H.264 video MIME type.
	 * @param tunnelingMode A boolean indicating whether the decoder is required to support tunneling mode. Defaults to false.
	 * @return The maximum number of secured decoder instances available for the specified MIME type and mode, or -1 by default.
	 */
	fun getMaxSupportedSecuredDecoderInstances(
		mimeType: String = MimeTypes.VIDEO_H264,
		tunnelingMode: Boolean = false
	): Int {
		// The default always returns -1. Check for a negative result before treating it as a
		// decoder count.
		return -1
	}

	/**
	 * The default drops the supplied metadata.
	 */
	fun updateMediaMetadata(mediaMetadata: MediaMetadata) {
		// no-op
	}

	//-------------------------------------------------
	// Listeners
	//-------------------------------------------------

	interface Listener : MediaPlaylistControllable.Listener {

		/**
		 * Called when the current stream emits a state change.
		 *
		 * @param playbackState The playback state of the corresponding player.
		 * @param bufferingState The buffering state of the corresponding player.
		 * @param seekingState The seeking state of the corresponding player.
		 */
		fun onStateChange(
			playbackState: PlaybackState,
			bufferingState: BufferingState,
			seekingState: SeekingState
		) {
			//default no implementation
		}

		/**
		 * Called when the stream ends.
		 */
		fun onStreamEnded() {
			//default no implementation
		}

		/**
		 * Called when any events are received from the stream.
		 *
		 * @param streamTimelineEvent The `StreamTimelineEvent` representing the event that occurred.
		 * @param suggestedAction The `Action` suggested for handling the event.
		 * @param streamTimelineMetadata Optional metadata associated with the event, if available.
		 */
		fun onEventReceived(
			streamTimelineEvent: StreamTimelineEvent,
			suggestedAction: Action,
			streamTimelineMetadata: StreamTimelineMetadata? = null
		) {
			//default no implementation
		}

		/**
		 * Called when the player has a new `FrameLayout` for displaying video content.
		 *
		 * This method is invoked to provide a `FrameLayout` container that can be used to
		 * render the video content within the UI. It allows for the proper display of
		 * video on the screen and facilitates the integration of video rendering with
		 * the app's layout.
		 *
		 * @param playerView The `FrameLayout` instance where the video will be displayed.
		 */
		fun onPlayerViewAvailable(playerView: FrameLayout) {
			//default no implementation
		}

		/**
		 * Called to update the caller on the current playback progress of the stream.
		 *
		 * @param currentTimeInWindowMs The current position of the stream in milliseconds.
		 * @param currentWindowDurationMs The total duration of the stream in milliseconds.
		 */
		fun onProgressUpdate(currentTimeInWindowMs: Long, currentWindowDurationMs: Long) {
			//default no implementation
		}

		/**
		 * Called when the internal player has been properly setup and the fields
		 * `playerAdapter` and `streamInformation` can now be guaranteed to return
		 * non-null data.
		 */
		fun onRawPlayerReady() {
			//default no implementation
		}

		/**
		 * Called when the audio volume of the player is changed.
		 *
		 * <p>The volume is expressed as a float value between 0.0 (mute) and 1.0 (maximum volume).</p>
		 *
		 * @param volume The new audio volume level.
		 *
		 * @see setAudioVolume
		 */
		fun onAudioVolumeChanged(volume: Float) {
			//default no implementation
		}

		/**
		 * Called when the device audio volume is changed.
		 *
		 * @param volume The new audio volume level of the device, expressed as an integer.
		 *
		 * @see setDeviceAudioVolume
		 */
		fun onDeviceAudioVolumeChanged(volume: Int) {
			//default no implementation
		}

		/**
		 * Called when the playback rate of the player is changed.
		 *
		 * @param speed The new playback speed.
		 * @param pitch The new pitch.
		 */
		fun onRateChanged(speed: Float, pitch: Float) {
			//default no implementation
		}

		/**
		 * These track and video callbacks default to doing nothing, so a listener overrides only
		 * the ones it needs.
		 */
		fun onVideoSizeChanged(videoSize: VideoSize) {
			//default no implementation
		}

		fun onTrackAvailabilityChanged() {
			//default no implementation
		}

		fun onActiveTrackVariantChanged(variantInfo: TrackVariantInfo) {
			//default no implementation
		}

		/**
		 * Called when player is ready, or has come across recoverable error and is recovering from it.
		 *
		 * This is a complimentary contract for [onError] method. Application must
		 * exercise UI interaction provided as an immediate hook after a player error
		 */
		fun onPlaybackRecoveryFlowStarted(recoveryContext: Error) {
			//default no implementation
		}

		/**
		 * Called when player has finished its recovery from provided [Error]
		 * Application must provide an ending hook complimentary to
		 * [onPlaybackRecoveryFlowStarted] to its UI to indicate an player has been
		 * recovered
		 */
		fun onPlaybackRecoveryFlowEnded() {
			//default no implementation
		}


		/**
		 * Overriding only this leaves the recovery-flow callbacks above as no-ops, so the UI gets
		 * no start or end hook around recovery.
		 */
		fun onError(error: Error) {
			//default no implementation
		}
	}

	//-------------------------------------------------
	// Auxiliary Listeners
	//-------------------------------------------------

	interface AuxiliaryListener {
		/**
		 * Called when important StreamInformation states are changed.
		 * @param streamInfo an updated StreamInformation object
		 */
		fun onStreamInfoChanged(streamInfo: StreamInformation) {
			// default no implementation
		}

		/**
		 * Called when important MetadataInformation states are changed.
		 * @param metadataInfo an updated MetadataInformation object
		 */
		fun onMetadataInfoChanged(metadataInfo: MetadataInformation) {
			// default no implementation
		}

		/**
		 * Called when important NetworkInformation states are changed.
		 * @param networkInfo an updated NetworkInformation object
		 */
		fun onNetworkInfoChanged(networkInfo: NetworkInformation) {
			// default no implementation
		}

	}
}
