package com.ixletor.vstb7.player

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.error.ErrorUtils
import com.ixletor.vstb7.error.ExceptionalError
import com.ixletor.vstb7.player.internal.CompositePlayer

/**
 * Helper function to obtain a [Error] relevant to the playback provider passed [errorCode].
 * <p> The service field in the returned [Error] is pre-filled with the playback service flag (0x400000)
 * to make it easier to differentiate vs those obtained from another service.
 *
 * @param errorCode Playback provider or VSTB7 error code
 * @param errorMessage Description of the error that occurred, if no provided, default "Unknown Error Occurred" will be set as error message.
 * @param contextDescription Any extra description or context relevant to the error that occurred.
 * @param internalError a pointer to a child [Error] related to the error made available by the native service.
 * @return a [Error] with the playback service flag set.
 * @see [ErrorUtils]
 */
fun playbackError(@ErrorCode errorCode: Int, errorMessage: String = "Unknown Error Occurred", contextDescription: String? = null, internalError: Error? = null) = ErrorUtils.Error(errorCode or
 0x400000, errorMessage, contextDescription, internalError)

/**
 * Helper function to obtain a [ExceptionalError] relevant to the playback provider passed [errorCode]. The returned error contains the specified
 * [exception] in its payload. <p>
 * <p> The service field in the returned [Error] is pre-filled with the playback service flag (0x400000)
 * to make it easier to differentiate vs those obtained from another service.
 *
 * @param errorCode Playback provider or VSTB7 error code
 * @param errorMessage Description of the error that occurred, if no provided, default "Unknown Error Occurred" will be set as error message.
 * @param exception A Java Exception describing the cause of the error.
 * @return an [ExceptionalError] with the playback service flag set.
 * @see [ErrorUtils]
 */
fun playbackError(@ErrorCode errorCode: Int, errorMessage: String = "Unknown Error Occurred", exception: Exception): ExceptionalError = ErrorUtils.Error(errorCode or
        0x400000, errorMessage, exception)

/**
 * Convert [Player] to [ComposablePlayer]
 * @return the composable wrapper around [player]
 */
internal fun composablePlayerWith(player: Player): ComposablePlayer = CompositePlayer(player)

/**
 * Wraps this player in a [ComposablePlayer], as [composablePlayerWith] does.
 */
@JvmName("composablePlayerOf")
fun Player.composablePlayerWith(): ComposablePlayer = composablePlayerWith(this)
