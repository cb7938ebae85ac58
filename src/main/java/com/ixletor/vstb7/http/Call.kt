/*
 * Describes one HTTP exchange with typed request and response bodies. A caller runs it by
 * suspending on await, blocking on execute, or passing a Callback to enqueue, and can stop it with
 * cancel. Factory builds calls from body types plus either a finished Request or a Request.Builder
 * block.
 */
package com.ixletor.vstb7.http

import java.lang.reflect.Type
import kotlin.reflect.KClass

/**
 * HTTP call that can be awaited, executed or enqueued.
 *
 */
public interface Call<RequestBody, ResponseBody> : Cloneable {

    @Throws(HttpClientException::class)
    public suspend fun await(): ResponseBody

    @Throws(HttpClientException::class, InterruptedException::class)
    public fun execute(): ResponseBody

    public fun enqueue(responseCallback: Callback<RequestBody, ResponseBody>)

    public fun cancel()

    public val request: Request<RequestBody>

    /**
     * Nullable, so a response may be absent; the out projection allows a subtype body.
     */
    public val response: Response<out ResponseBody>?

    public interface Factory {

        public fun <ReqBody : Any, ResBody : Any> callWith(
            requestSerializationType: Type,
            responseDeSerializationType: Type,
            build: Request.Builder<ReqBody>.() -> Unit
        ): Call<ReqBody, ResBody>

        public fun <ReqBody : Any, ResBody : Any> callWith(
            requestSerializationClass: KClass<ReqBody>,
            responseDeSerializationClass: KClass<ResBody>,
            request: Request<ReqBody>
        ): Call<ReqBody, ResBody>

        // This KClass-plus-builder overload still compiles but warns; the replacement is the
        // callWith extension in com.ixletor.vstb7.http.
        @Deprecated(
            message = "Not for external Use. " +
                    "Please use http.callWith extension function",
            replaceWith = ReplaceWith("this.callWith<ReqBody,ResBody>(build)", "com.ixletor.vstb7.http.callWith"),
            DeprecationLevel.WARNING
        )
        public fun <ReqBody : Any, ResBody : Any> callWith(
            requestSerializationClass: KClass<ReqBody>,
            responseDeSerializationClass: KClass<ResBody>,
            build: Request.Builder<ReqBody>.() -> Unit
        ): Call<ReqBody, ResBody>

    }

}
