package com.ixletor.vstb7.cast

import com.ixletor.vstb7.error.Error

/**
 * Hears the cast manager's state: its initialization, cast devices and sessions, and the replies
 * of the receiver to device registration, playback authorisation and custom messages.
 */
interface CastManagerStateListener {
    fun onCastManagerInitializationSuccess()
    fun onCastManagerInitializationFailure(error: Error)
    fun onCastDeviceAvailable()
    fun onSessionStarted(deviceId: String)
    fun onSessionResumed(deviceId: String)
    fun onSessionSuspended()
    fun onSessionEnded(error: Error)
    fun onSessionStartError(error: Error)
    fun onDeviceRegistered()
    fun onDeviceRegistrationError(error: Error)
    fun onPlaybackAuthorised()
    fun onPlaybackAuthorisationError(error: Error)
    fun onCustomError(error: Error)
}
