package com.ixletor.vstb7.http

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.util.stackTraceString

/**
 * Exception class signifying that something went wrong during a call.
 *
 * @property message A message describing the issue that has occurred.
 * @property cause The [cause][Throwable] for this [Exception].
 * @property errorfulCause A possible [Error] that may serve as the cause of this [Exception].
 */
sealed class HttpClientException(
    override val message: String,
    override val cause: Throwable? = null,
    val errorfulCause: Error? = null
) : Exception() {

    /**
     * Example: message "x" with no cause and no errorfulCause gives "[ message= x ]".
     */
    override fun toString() = buildString {
        append("[ message= "); append(message)
        // Null causes are omitted; a Throwable cause adds its full stack trace, not just its
        // message.
        cause?.let { append(", cause= "); append(it.stackTraceString()) }
        errorfulCause?.let { append(", erroneousCause= "); append(it.toString()) }
        append(" ]")
    }
}
