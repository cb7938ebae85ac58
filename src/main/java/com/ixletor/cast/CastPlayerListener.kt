/*
 * Forwards the cast player's events to JS as device events (onCastStateChange, onCastProgressUpdate,
 * onCastStreamEnded, onCastError).
 */
package com.ixletor.cast

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.ixletor.ConversionUtils
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.SeekingState

/** Emits the map to JS under eventName. */
internal fun ReactContext.emitCastEvent(eventName: String, fill: WritableMap.() -> Unit = {}) =
    getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, Arguments.createMap().apply(fill))

/**
 * Each cast player callback becomes one device event; emitCastEvent builds a fresh map with the
 * lambda and emits it under the given name.
 */
class CastPlayerListener(private val reactContext: ReactContext) : Player.Listener {
    // The three states are sent by enum constant name, so JS must compare against those names and
    // a renamed SDK constant changes the event.
    override fun onStateChange(playbackState: PlaybackState, bufferingState: BufferingState, seekingState: SeekingState) =
        reactContext.emitCastEvent("onCastStateChange") {
            putString("playbackState", playbackState.name)
            putString("bufferingState", bufferingState.name)
            putString("seekingState", seekingState.name)
        }

    // Bridge maps hold no long, so both times go as doubles; they stay exact up to 2^53 ms.
    override fun onProgressUpdate(currentTimeInWindowMs: Long, currentWindowDurationMs: Long) =
        reactContext.emitCastEvent("onCastProgressUpdate") {
            putDouble("currentTimeInWindowMs", currentTimeInWindowMs.toDouble())
            putDouble("currentWindowDurationMs", currentWindowDurationMs.toDouble())
        }

    // Uses emitCastEvent's default fill, so JS receives an empty map.
    override fun onStreamEnded() = reactContext.emitCastEvent("onCastStreamEnded")

    // The error is nested under "error" in toErrorJS's shape, with any internalError nested the
    // same way.
    override fun onError(error: Error) = reactContext.emitCastEvent("onCastError") { putMap("error", ConversionUtils.toErrorJS(error)) }
}
