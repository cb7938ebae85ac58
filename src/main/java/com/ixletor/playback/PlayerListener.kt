/*
 * Forwards one player's events to JS as device events named after the listener callbacks (onStateChange,
 * onError, …); every payload carries the playerID it comes from. The player's Conviva reporter, when the
 * player has one, is handed the loaded raw player to monitor and told of state changes and playback errors.
 */
package com.ixletor.playback

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.ixletor.ConversionUtils
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.MediaPlaylistItemTransitionInfo
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.event.Action
import com.ixletor.vstb7.player.event.StreamTimelineEvent
import com.ixletor.vstb7.player.event.StreamTimelineMetadata
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.player.model.TrackVariantInfo

/** Emits {playerID, …fill} to JS under eventName. */
internal fun ReactContext.emitPlayerEvent(eventName: String, playerID: Int, fill: WritableMap.() -> Unit = {}) {
    // playerID is put before fill runs, so a fill that also puts "playerID" would overwrite it;
    // with the default empty fill the payload is just {playerID}.
    val params = Arguments.createMap().apply { putInt("playerID", playerID) }.apply(fill)
    // JS receives this through the device event emitter and subscribes by eventName, so the names
    // passed here must stay in step with the JS listeners.
    getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, params)
}

/**
 * The playerID given here tags every event and picks this player's Conviva reporter, so each
 * player needs its own instance.
 */
class PlayerListener(private val reactContext: ReactContext, private val playerID: Int) : Player.Listener {
    override fun onStateChange(playbackState: PlaybackState, bufferingState: BufferingState, seekingState: SeekingState) {
        // The reporter hears of the change before JS does; when the lookup by playerID yields
        // null, the ?. call skips it.
        QpNxgPlayerModule.convivaReporterList[playerID]?.onStateChange(playbackState, bufferingState, playerID)
        reactContext.emitPlayerEvent("onStateChange", playerID) {
            // Enum states cross as their constant names, e.g. PlaybackState.STARTED becomes
            // "STARTED".
            putString("playbackState", playbackState.name)
            putString("bufferingState", bufferingState.name)
            putString("seekingState", seekingState.name)
        }
    }

    /**
     * Nothing but playerID is sent.
     */
    override fun onStreamEnded() = reactContext.emitPlayerEvent("onStreamEnded", playerID)

    /**
     * No JS event is emitted here; the ready raw player only starts Conviva metrics, and only for
     * players that have a reporter.
     */
    override fun onRawPlayerReady() { QpNxgPlayerModule.convivaReporterList[playerID]?.convivaRecordMetrics(playerID) }

    override fun onProgressUpdate(currentTimeInWindowMs: Long, currentWindowDurationMs: Long) =
        reactContext.emitPlayerEvent("onProgressUpdate", playerID) {
            // The bridge map has no long setter, so milliseconds travel as doubles, exact up to
            // 2^53.
            putDouble("currentTimeInWindowMs", currentTimeInWindowMs.toDouble())
            putDouble("currentWindowDurationMs", currentWindowDurationMs.toDouble())
        }

    override fun onEventReceived(streamTimelineEvent: StreamTimelineEvent, suggestedAction: Action, streamTimelineMetadata: StreamTimelineMetadata?) =
        reactContext.emitPlayerEvent("onEventReceived", playerID) {
            putString("streamTimelineEvent", streamTimelineEvent.eventString)
            putString("suggestedAction", suggestedAction.actionString)
            // A null metadata leaves the key out of the payload rather than putting a null.
            streamTimelineMetadata?.let { putMap("streamTimelineMetadata", PlaybackConversionUtils.toWritableMap(it)) }
        }

    override fun onTrackAvailabilityChanged() = reactContext.emitPlayerEvent("onTrackAvailabilityChanged", playerID)

    override fun onActiveTrackVariantChanged(variantInfo: TrackVariantInfo) =
        reactContext.emitPlayerEvent("onActiveTrackVariantChanged", playerID) {
            putMap("trackVariantInfo", PlaybackConversionUtils.toTrackVariantInfoJS(variantInfo))
        }

    override fun onRateChanged(speed: Float, pitch: Float) =
        reactContext.emitPlayerEvent("onRateChanged", playerID) { putDouble("speed", speed.toDouble()) }

    override fun onPlayerQueueChanged() = reactContext.emitPlayerEvent("onPlayerQueueChanged", playerID)

    override fun onMediaPlaylistItemTransition(mediaPlaylistItemTransitionInfo: MediaPlaylistItemTransitionInfo) =
        reactContext.emitPlayerEvent("onMediaPlaylistItemTransition", playerID) {
            // Only the transition's media playlist item is forwarded, under "item".
            putMap("item", PlaybackConversionUtils.toMediaPlaylistItemInfoJS(mediaPlaylistItemTransitionInfo.mediaPlaylistItem))
        }

    override fun onError(error: Error) {
        // Conviva gets only the error message, while JS gets the whole converted error.
        QpNxgPlayerModule.convivaReporterList[playerID]?.videoReportPlaybackError(error.errorMessage, playerID)
        reactContext.emitPlayerEvent("onError", playerID) { putMap("error", ConversionUtils.toErrorJS(error)) }
    }
}
