package com.ixletor.vstb7.http.internal

import com.ixletor.vstb7.http.ResponseBody
import okio.BufferedSource

/**
 * The raw body of an OkHttp response, handed to callers that asked for [ResponseBody].
 */
internal class OkHttpResponseBody(private val internalResponse: okhttp3.Response) : ResponseBody {
    private val body: okhttp3.ResponseBody
        get() = requireNotNull(internalResponse.body) { "Response has no body" }

    override fun string(): String = body.string()

    override fun bytes(): ByteArray = body.bytes()

    override fun source(): BufferedSource = body.source()
}
