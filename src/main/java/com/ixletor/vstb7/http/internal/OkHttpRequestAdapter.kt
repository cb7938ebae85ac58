/*
 * Builds OkHttp requests through the project's Request.Builder interface and exposes the result as
 * a Request. RequestBuilder keeps three pieces of state: an OkHttp request builder for method,
 * headers and serialized body; a separate URL builder; and the typed body. build() joins the URL
 * into the request, logs it and returns an adapter. That adapter holds both the OkHttp request,
 * for newCall, and the typed body, for callers reading Request.body.
 */
package com.ixletor.vstb7.http.internal

import com.ixletor.vstb7.http.Request
import com.ixletor.vstb7.internal.FoundationInternals

import java.lang.reflect.Type
import java.net.URL

import kotlin.reflect.KClass

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

internal class OkHttpRequestAdapter<RequestBody : Any?> private constructor(
    internal val internalRequest: okhttp3.Request,
    requestBody: RequestBody?
) : Request<RequestBody> {

    /**
     * URL, method and headers are copied once at construction from the immutable OkHttp request.
     */
    override val url: URL = internalRequest.url.toUrl()

    override val method: String = internalRequest.method

    override val headers: Map<String, String> = internalRequest.headers.toMap()

    override val body: RequestBody? = requestBody

    /**
     * requestType is what convertToOkHttpRequestBody receives, so it must describe ReqBody for
     * serialization to match.
     */
    class RequestBuilder<ReqBody : Any>(private val requestType: Type) : Request.Builder<ReqBody> {
        constructor(requestClass: KClass<ReqBody>) : this(requestClass.java)

        private val internalRequest = okhttp3.Request.Builder()
        /**
         * Starts empty, and OkHttp's build() throws unless url() has set a scheme and host.
         */
        private var urlBuilder = HttpUrl.Builder()
        private var internalRequestBody: ReqBody? = null

        /**
         * Replaces the whole URL builder, so path segments and query parameters added before this
         * call are lost; call it first.
         */
        override fun url(url: String): RequestBuilder<ReqBody> = apply {
            urlBuilder = url.toHttpUrl().newBuilder()
        }

        /**
         * addPathSegments splits on slashes, so "v1/items" appends two segments.
         */
        override fun pathSegment(path: String): RequestBuilder<ReqBody> = apply {
            urlBuilder.addPathSegments(path)
        }

        override fun queryParameters(params: Map<String, String>, alreadyEncoded: Boolean): RequestBuilder<ReqBody> =
            apply {
                params.forEach {
                    addQueryParam(
                        name = it.key,
                        value = it.value,
                        alreadyEncoded = alreadyEncoded
                    )
                }
            }

        /**
         * A null value adds the name alone, with no '=' or value.
         */
        override fun addQueryParam(name: String, value: String?, alreadyEncoded: Boolean): RequestBuilder<ReqBody> =
            apply {
                if (alreadyEncoded) {
                    urlBuilder.addEncodedQueryParameter(name, value)
                } else {
                    urlBuilder.addQueryParameter(name, value)
                }
            }

        override fun headers(headers: Map<String, String>): RequestBuilder<ReqBody> = apply {
            headers.forEach {
                header(
                    name = it.key,
                    value = it.value
                )
            }
        }

        /**
         * header() replaces any earlier value with the same name, so the last call for a name
         * wins, including calls made through headers().
         */
        override fun header(name: String, value: String): RequestBuilder<ReqBody> = apply {
            internalRequest.header(name, value)
        }

        override fun get(): RequestBuilder<ReqBody> = apply {
            internalRequest.get()
        }

        override fun head(): RequestBuilder<ReqBody> = apply {
            internalRequest.head()
        }

        /**
         * The typed body is kept for the adapter and the log, while OkHttp receives the serialized
         * form.
         */
        override fun post(body: ReqBody): RequestBuilder<ReqBody> = apply {
            internalRequestBody = body

            internalRequest.post(body.convertToOkHttpRequestBody(requestType))
        }

        override fun put(body: ReqBody): RequestBuilder<ReqBody> = apply {
            internalRequestBody = body
            internalRequest.put(body.convertToOkHttpRequestBody(requestType))
        }

        /**
         * A null body sends DELETE with no request body.
         */
        override fun delete(body: ReqBody?): RequestBuilder<ReqBody> = apply {
            internalRequestBody = body
            internalRequest.delete(body?.convertToOkHttpRequestBody(requestType))
        }

        /**
         * The URL is applied only here, so once url() has been called, path, query, header and
         * method calls may come in any order.
         */
        override fun build(): OkHttpRequestAdapter<ReqBody> {
            internalRequest.url(urlBuilder.build())
            val request = internalRequest.build().also {
                logRequest(it)
            }
            return OkHttpRequestAdapter(
                internalRequest = request,
                requestBody = internalRequestBody
            )
        }

        /**
         * The logged text includes the typed body's toString as well as the OkHttp request.
         */
        private fun logRequest(request: okhttp3.Request) {
            FoundationInternals.logger.trace { "$request\nRequest Body: $internalRequestBody" }
        }
    }
}
