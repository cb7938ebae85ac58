package com.ixletor.vstb7.player

import android.graphics.Bitmap
import android.widget.FrameLayout
import androidx.annotation.IntDef
import androidx.media3.common.MediaMetadata
import androidx.media3.session.MediaSession
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.ad.AdControllable
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdRequest
import com.ixletor.vstb7.player.ad.IMAAdUIVisibilityPreference
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.ResizeMode
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.text.CaptionSettingsSelector

/**
 * The Player Adapter define the interface to communicate with the player.
 */
interface PlayerAdapter : MediaTrackControllable, MediaPlaylistControllable, AdControllable {
    /**
     * Event codes are grouped by base so one Int can say which callback it belongs to. Playback
     * codes start at 101, auxiliary codes at 201 and ad codes at 401. A new code must stay inside
     * its group's hundred and must not reuse a value already taken, because listeners switch on
     * the raw Int.
     */
    companion object {

        // Event Types
        private const val EV_BASE = 0

        // ✔ Generic playback events using sequential numbers
        private const val EV_PLAYBACK_BASE = 100
        /**
         * Playback codes run from 101 for IDLE to 109 for SEEK_END. Values 110 to 112 are taken
         * below.
         */
        const val EV_PLAYBACK_IDLE = EV_PLAYBACK_BASE + 1
        const val EV_PLAYBACK_READY = EV_PLAYBACK_BASE + 2
        const val EV_PLAYBACK_RENDER_START = EV_PLAYBACK_BASE + 3
        const val EV_PLAYBACK_RENDER_PROGRESS = EV_PLAYBACK_BASE + 4
        const val EV_PLAYBACK_RENDER_ENDED = EV_PLAYBACK_BASE + 5
        const val EV_PLAYBACK_BUFFERING_START = EV_PLAYBACK_BASE + 6
        const val EV_PLAYBACK_BUFFERING_END = EV_PLAYBACK_BASE + 7
        const val EV_PLAYBACK_SEEK_START = EV_PLAYBACK_BASE + 8
        const val EV_PLAYBACK_SEEK_END = EV_PLAYBACK_BASE + 9

        // ✔ DEAL PLAYER Specific, or QP Playback State
        const val EV_PLAYBACK_DISPOSED = EV_PLAYBACK_BASE + 10

        // ✔ Aux Events, notifying rendering of auxiliary information
        private const val EV_AUX_BASE = 200
        /**
         * Auxiliary codes are not declared in numeric order. 211 and 212 appear next, 208 to 210
         * come after them, and 213 is the highest taken, so check the whole object before choosing
         * the next free value.
         */
        const val EV_AUX_TRACK_AVAILABILITY_CHANGED = EV_AUX_BASE + 1
        const val EV_AUX_RENDERED_FIRST_FRAME = EV_AUX_BASE + 2
        const val EV_AUX_VIDEO_SIZE_CHANGED = EV_AUX_BASE + 3
        const val EV_AUX_TRACK_SELECTION_CHANGED = EV_AUX_BASE + 4
        const val EV_AUX_NETWORK_INFO_CHANGED = EV_AUX_BASE + 5
        const val EV_AUX_STREAM_INFO_CHANGED = EV_AUX_BASE + 6
        const val EV_AUX_METADATA_INFO_CHANGED = EV_AUX_BASE + 7

        // ✔ Generic Playlist Item Transition (for ALL playlist types)
        const val EV_AUX_MEDIA_PLAYLIST_ITEM_TRANSITION =
            EV_AUX_BASE + 11

        // ✔ Common playlist events
        const val EV_PLAYBACK_TYPE_AD = EV_PLAYBACK_BASE + 11
        const val EV_PLAYBACK_TYPE_CONTENT = EV_PLAYBACK_BASE + 12

        // ✔ Ad Playback Events
        private const val EV_AD_PLAYBACK_BASE = 400
        /**
         * Ad codes 401 to 405 reach listeners through onAdEvent and make up the AdEvent set.
         */
        const val EV_AD_BREAK_STARTED = EV_AD_PLAYBACK_BASE + 1
        const val EV_AD_BREAK_ENDED = EV_AD_PLAYBACK_BASE + 2
        const val EV_AD_STARTED = EV_AD_PLAYBACK_BASE + 3
        const val EV_AD_ENDED = EV_AD_PLAYBACK_BASE + 4
        const val EV_AD_ERROR = EV_AD_PLAYBACK_BASE + 5

        // External Delegated Events
        private const val EV_DELEGATE_BASE = 300
        const val EV_AUX_ON_PLAYER_QUEUE_CHANGED = EV_AUX_BASE + 12

        // ✔ Further auxiliary events
        const val EV_AUX_AUDIO_VOLUME_CHANGED =
            EV_AUX_BASE + 8  // MediaPlayer → App: Audio volume changed
        const val EV_AUX_AD_CUES = EV_AUX_BASE + 9  // Ad cue points detected
        const val EV_AUX_RATE_CHANGED =
            EV_AUX_BASE + 10  // Playback speed changed
        const val EV_AUX_DEVICE_AUDIO_VOLUME_CHANGED = EV_AUX_BASE + 13
    }

    /**
     * Every callback has an empty default body, so an implementation overrides only what it needs
     * and other events are silently dropped. In onEvent, -1L and "" are the values an argument
     * takes when the caller passes nothing for it.
     */
    interface Listener : DRMDelegate {

        /**
         * A listener will receive a playback(generic) event.
         *
         * @param event [Event] emitted by the [MediaPlayer]
         * @param lArg1 longArg[0]
         * @param lArg2 longArg[1]
         * @param lArg3 longArg[2]
         * @param sArg1 stringArg[0]
         * @param sArg2 stringArg[1]
         */
        fun onEvent(
            @Event event: Int,
            lArg1: Long = -1L,
            lArg2: Long = -1L,
            lArg3: Long = -1L,
            sArg1: String = "",
            sArg2: String = ""
        ) {
            // to be implemented.
        }

        /**
         * Player sends Error objects along with this callback. These error objects can be of interest
         * for the developers in triggering analytics
         *
         * @param error
         */
        fun onError(error: Error) {
            // to be implemented.
        }

        /**
         * Player informs the objects which are interested in playback recovery. For e.g. analytics module
         * or UI logic.
         *
         * @param recoveryContext Error context reason object
         */
        fun onPlaybackRecoveryFlowStarted(recoveryContext: Error) {
            // to be implemented.
        }

        /**
         * Player notifies the observers about the end of playback's recovery
         */
        fun onPlaybackRecoveryFlowEnded() {
            // to be implemented.
        }

        /**
         * Player sends an event along with additional parameters.
         *
         * @param event [Event] emitted by the [MediaPlayer]
         * @param params the parameter(s) associated with the event
         */
        fun onAuxiliaryEvent(@AuxiliaryEvent event: Int, params: Any? = null) {
            // to be implemented
        }

        /**
         * Player sends ad specific callbacks via this method
         *
         * @param event [Event] emitted by the [MediaPlayer]
         * @param params the parameter(s) associated with the event
         */
        fun onAdEvent(@AdEvent event: Int, params: Any? = null) {
            // to be implemented
        }
        fun onRawPlayerReady() {}
        fun onPlayerViewAvailable(playerView: FrameLayout) {}

    }

    /**
     * The event enumerations to define the values of [onEvent]
     */
    @IntDef(
        EV_PLAYBACK_IDLE, EV_PLAYBACK_READY, EV_PLAYBACK_RENDER_START, EV_PLAYBACK_RENDER_PROGRESS,
        EV_PLAYBACK_RENDER_ENDED, EV_PLAYBACK_BUFFERING_START, EV_PLAYBACK_BUFFERING_END,
        EV_PLAYBACK_SEEK_START, EV_PLAYBACK_SEEK_END, EV_PLAYBACK_DISPOSED,
        EV_PLAYBACK_TYPE_AD, EV_PLAYBACK_TYPE_CONTENT
    )
    /**
     * With SOURCE retention, lint checks these values only at compile time. At runtime the event
     * is a plain Int, so a listener can still receive values outside this set.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Event

    /**
     * Auxiliary event enumerations
     */
    @IntDef(
        EV_AUX_TRACK_AVAILABILITY_CHANGED,
        EV_AUX_RENDERED_FIRST_FRAME,
        EV_AUX_VIDEO_SIZE_CHANGED,
        EV_AUX_TRACK_SELECTION_CHANGED,
        EV_AUX_NETWORK_INFO_CHANGED,
        EV_AUX_STREAM_INFO_CHANGED,
        EV_AUX_METADATA_INFO_CHANGED,
        EV_AUX_AUDIO_VOLUME_CHANGED,
        EV_AUX_AD_CUES,
        EV_AUX_RATE_CHANGED,
        EV_AUX_DEVICE_AUDIO_VOLUME_CHANGED
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class AuxiliaryEvent

    /**
     * Ad Specific Events
     */
    @IntDef(
        EV_AD_BREAK_STARTED,
        EV_AD_BREAK_ENDED,
        EV_AD_STARTED,
        EV_AD_ENDED,
        EV_AD_ERROR
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class AdEvent

    var playbackProperties: PlaybackProperties
    var mediaSession: MediaSession?
    var repeatPlaybackOnStreamEnd: Boolean

    val isPlaying: Boolean
    val isPlayingAudioStream: Boolean
    val isPlayingAd: Boolean
    val isLive: Boolean

    /**
     * The default is null, so callers must handle adapters that do not expose an underlying
     * player.
     */
    val rawPlayer: Any?
        get() = null

    @Throws(InterruptedException::class)
    fun getPlaybackRate() : Float
    /**
     * The default body ignores the requested rate.
     */
    fun setPlaybackRate( rateFactor: Float) {
    }

    fun getResizeMode(): ResizeMode
    fun setResizeMode(resizeMode: ResizeMode) {}
    fun getPreferredMimeTypes(type: TrackVariantInfo.Type): Array<String>? = null

    val playerView: FrameLayout?
        get() = null
    val subtitleView: FrameLayout?
        get() = null

    val adPlayerViews: List<FrameLayout>?
        get() = null

    fun load()
    fun play()
    fun pause()
    fun stop()

    fun dispose()
    /**
     * By default reads return 0 and writes are discarded.
     */
    var deviceAudioVolume: Int
        @Throws(InterruptedException::class)
        get() = 0
        set(volume) {}

    /**
     * The default is 0, so a caller dividing deviceAudioVolume by this value must guard against
     * zero.
     */
    val deviceAudioMaxVolume: Int
        @Throws(InterruptedException::class)
        get() = 0

    /**
     * By default reads return 0F and writes are ignored.
     */
    var audioVolume: Float
        get() = 0F
        set(volume) {}

    fun seek(seekPositionMs: Long, seekPreference: SeekPreference? = null)
    fun seekToLiveEdge()
    fun seekForward()
    fun seekBack()

    val streamInfo: StreamInformation?
        get() = null

    fun updateMediaMetadata(mediaMetadata: MediaMetadata) {}

    fun setSubtitleBottomMarginPosition(subtitleBottomMarginPosition: Int) {}

    val captionSettingSelector: CaptionSettingsSelector

    fun setAdsContext(
        adRequest: AdRequest,
        adEventListener: AdEventListener,
        adUIVisibilityPreference: IMAAdUIVisibilityPreference?
    ) {}

    /**
     * The default never calls thumbnailHandler, so a caller must not block waiting for it.
     */
    fun getThumbnail(positionMs: Long, thumbnailHandler: (Bitmap) -> Unit) {}
}
