/*
 * Presents an OkHttp response as the project's Response without reading its body: status, message
 * and headers are read from the wrapped response on each access, and body is always null.
 */
package com.ixletor.vstb7.http.internal

import com.ixletor.vstb7.http.Response

internal class OkHttpNoBodyResponseAdapter<ResponseBodyType : Any>(private val internalResponse: okhttp3.Response) :
    Response<ResponseBodyType> {

    override val isSuccessful: Boolean
        get() = internalResponse.isSuccessful

    override val code: Int
        get() = internalResponse.code

    override val message: String
        get() = internalResponse.message

    override val headers: Map<String, String>
        get() = internalResponse.headers.toMap()

    override val body: ResponseBodyType?
        get() = null
}
