/*
 * Forwards the cast manager's state to JS as device events named after the callbacks
 * (onCastManagerInitializationSuccess, onSessionStarted {deviceId}, onSessionEnded {error}, …).
 */
package com.ixletor.cast

import com.facebook.react.bridge.ReactContext
import com.ixletor.ConversionUtils
import com.ixletor.vstb7.cast.CastManagerStateListener
import com.ixletor.vstb7.error.Error

/**
 * The three private emit overloads give the three payload shapes: nothing, {error} or {deviceId}.
 * Each event is named exactly after its callback, so renaming an override here does not rename its
 * event.
 */
class CastStateListener(private val reactContext: ReactContext) : CastManagerStateListener {
    private fun emit(eventName: String) = reactContext.emitCastEvent(eventName)
    /**
     * The error map is toErrorJS's {errorCode, componentErrorCode, errorMessage,
     * contextDescription, internalError?}.
     */
    private fun emit(eventName: String, error: Error) = reactContext.emitCastEvent(eventName) { putMap("error", ConversionUtils.toErrorJS(error)) }
    private fun emit(eventName: String, deviceId: String) = reactContext.emitCastEvent(eventName) { putString("deviceId", deviceId) }

    override fun onCastManagerInitializationSuccess() = emit("onCastManagerInitializationSuccess")
    override fun onCastManagerInitializationFailure(error: Error) = emit("onCastManagerInitializationFailure", error)
    override fun onCastDeviceAvailable() = emit("onCastDeviceAvailable")
    /**
     * Session start and resume are the only events that carry the deviceId.
     */
    override fun onSessionStarted(deviceId: String) = emit("onSessionStarted", deviceId)
    override fun onSessionResumed(deviceId: String) = emit("onSessionResumed", deviceId)
    override fun onSessionSuspended() = emit("onSessionSuspended")
    /**
     * Error is non-null here, so every onSessionEnded event carries an error map.
     */
    override fun onSessionEnded(error: Error) = emit("onSessionEnded", error)
    override fun onSessionStartError(error: Error) = emit("onSessionStartError", error)
    override fun onDeviceRegistered() = emit("onDeviceRegistered")
    override fun onDeviceRegistrationError(error: Error) = emit("onDeviceRegistrationError", error)
    override fun onPlaybackAuthorised() = emit("onPlaybackAuthorised")
    override fun onPlaybackAuthorisationError(error: Error) = emit("onPlaybackAuthorisationError", error)
    override fun onCustomError(error: Error) = emit("onCustomError", error)
}
