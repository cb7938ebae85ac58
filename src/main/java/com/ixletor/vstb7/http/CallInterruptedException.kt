package com.ixletor.vstb7.http

import com.ixletor.vstb7.error.Error

/**
 * Thrown when an HTTP call gets interrupted
 */
public class CallInterruptedException public constructor(
    message: String,
    cause: Throwable? = null,
    errorfulCause: Error? = null
) : HttpClientException(message, cause, errorfulCause)
