/*
 * Describes an HTTP request by URL, method, headers and a typed body, with a builder whose calls
 * each return the builder for chaining until build. post and put require a body, delete takes an
 * optional one that defaults to null, and the query calls can flag values as already encoded.
 */
package com.ixletor.vstb7.http

import java.net.URL

/**
 * An HTTP request whose body is sent in its serialized form.
 */
interface Request<RequestBody> {
    val url: URL
    val method: String
    val headers: Map<String, String>
    val body: RequestBody?

    interface Builder<ReqBody> {
        fun url(stringUrl: String): Builder<ReqBody>
        fun pathSegment(path: String): Builder<ReqBody>
        fun queryParameters(params: Map<String, String>, alreadyEncoded: Boolean = false): Builder<ReqBody>
        fun addQueryParam(name: String, value: String?, alreadyEncoded: Boolean = false): Builder<ReqBody>
        fun headers(headers: Map<String, String>): Builder<ReqBody>
        fun header(name: String, value: String): Builder<ReqBody>
        fun get(): Builder<ReqBody>
        fun head(): Builder<ReqBody>
        fun post(body: ReqBody): Builder<ReqBody>
        fun put(body: ReqBody): Builder<ReqBody>
        fun delete(body: ReqBody? = null): Builder<ReqBody>
        fun build(): Request<ReqBody>
    }
}
