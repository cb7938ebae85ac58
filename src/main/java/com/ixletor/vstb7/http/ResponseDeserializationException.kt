package com.ixletor.vstb7.http

import com.ixletor.vstb7.error.Error

/**
 * Thrown when the returned data from the server could not be transformed into the required response type. Check [cause] in this case for any underlying [Throwable]s
 */
public class ResponseDeserializationException public constructor(
    message: String,
    cause: Throwable? = null,
    errorfulCause: Error? = null
) : HttpClientException(message, cause, errorfulCause)
