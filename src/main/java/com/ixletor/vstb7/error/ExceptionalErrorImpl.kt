/*
 * Holds an error code, message, caught exception and optional inner error, and exposes them
 * through the ExceptionalError interface; the context description comes from the exception's stack
 * trace, and toString includes the inner error's own text.
 */
package com.ixletor.vstb7.error

import com.ixletor.vstb7.util.stackTraceString
import okhttp3.internal.toHexString

internal class ExceptionalErrorImpl(
    override val errorCode: Int,
    override val errorMessage: String = UNKNOWN_ERROR,
    override val internalException: Exception,
    override val internalError: Error? = null
) : ExceptionalError {

    /**
     * Keeps only the low 16 bits; for example, 0x00021001 and 0x0000FFFF gives 0x1001.
     */
    override val componentErrorCode: Int
        get() = 0x0000FFFF and errorCode

    /**
     * No value is stored here, so the stack trace text is built again on every read, including
     * both reads in toString.
     */
    override val contextDescription: String?
        get() = internalException.stackTraceString()

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("[ errorCode: ")
        sb.append(errorCode.toHexString())
        sb.append(", errorMessage: ")
        sb.append(errorMessage)
        sb.append(", internalException: ")
        sb.append(internalException)
        if (contextDescription != null) {
            sb.append(", contextDescription: ")
            sb.append(contextDescription)
        }
        if (internalError != null) {
            sb.append(", internalError: ")
            sb.append(internalError.toString())
        }
        sb.append(" ]")
        return sb.toString()
    }

}
