package com.ixletor.vstb7.http

import okio.BufferedSource

/**
 * The raw body of a response, for callers that read it themselves.
 */
interface ResponseBody {
    fun string(): String
    fun bytes(): ByteArray
    fun source(): BufferedSource
}
