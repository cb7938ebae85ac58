/*
 * Carries an error code, message and optional context as a throwable RuntimeException that also
 * implements Error, exposing the low 16 bits of the code as its component code and no inner error.
 */
package com.ixletor.vstb7.player.internal.exo.error

import com.ixletor.vstb7.error.Error

internal class ErrorfulException(override val errorCode: Int, override val message: String, override val contextDescription: String? = null) : RuntimeException(), Error {
    override val internalError: Error? = null

    override val componentErrorCode: Int
        get() = errorCode and 0xFFFF

    override val errorMessage: String
        get() = message

    // Wraps an existing error, keeping its error code and message
    internal constructor(error: Error) : this(error.errorCode, error.errorMessage)
}
