/*
 * Wraps an OkHttp client behind the project's HttpClient interface and supplies a builder that
 * configures a shared OkHttp builder. A call is made by running the caller's lambda on an
 * OkHttpRequestAdapter.RequestBuilder. The resulting OkHttp request goes to okHttpClient.newCall,
 * and that call is wrapped with the response type in OkHttpCallAdapter. Nothing is sent by these
 * methods. Every builder setter mutates the one OkHttpClient.Builder and returns the same builder,
 * and build() wraps the finished client in a new adapter. newBuilder() goes the other way, so an
 * existing client's settings can be copied and changed.
 */
package com.ixletor.vstb7.http.internal

import com.ixletor.vstb7.http.Call
import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.http.HttpLogLevel
import com.ixletor.vstb7.http.Request
import com.ixletor.vstb7.http.buildWith
import com.ixletor.vstb7.http.isRunningHTTPClientUnitTests
import com.ixletor.vstb7.util.applicationContext
import com.ixletor.vstb7.util.computeDiskCacheDir
import com.ixletor.vstb7.util.getCacheQuota

import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

import kotlin.ReplaceWith
import kotlin.reflect.KClass

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

internal class OkHttpClientAdapter(httpClient: OkHttpClient) : HttpClient {

    private val okHttpClient: OkHttpClient = httpClient

    /**
     * Timeouts are read live from the wrapped client. In OkHttp a value of 0 means no timeout.
     */
    override val callTimeoutMillis: Int
        get() = okHttpClient.callTimeoutMillis

    override val connectTimeoutMillis: Int
        get() = okHttpClient.connectTimeoutMillis

    override val readTimeoutMillis: Int
        get() = okHttpClient.readTimeoutMillis

    override val writeTimeoutMillis: Int
        get() = okHttpClient.writeTimeoutMillis


    override fun newBuilder(): HttpClient.Builder {
        return OkHttpClientBuilder(okHttpClient.newBuilder())
    }

    @Deprecated(
        message = "Not for external Use. Please use http.callWith extension function",
        replaceWith = ReplaceWith(
            expression = "this.callWith<ReqBody,ResBody>(build)",
            imports = ["com.ixletor.vstb7.http.callWith"]
        )
    )
    /**
     * Turns each KClass into its Java class, which is a Type, and delegates to the Type overload,
     * so both overloads share one path.
     */
    override fun <ReqBody : Any, ResBody : Any> callWith(
        requestSerializationClass: KClass<ReqBody>,
        responseDeSerializationClass: KClass<ResBody>,
        build: Request.Builder<ReqBody>.() -> Unit
    ): Call<ReqBody, ResBody> {
        return callWith(
            requestSerializationType = requestSerializationClass.java,
            responseDeSerializationType = responseDeSerializationClass.java,
            build = build
        )
    }

    /**
     * The lambda runs on a builder bound to requestSerializationType, so any post, put or delete
     * body is serialized with that type. newCall only prepares an OkHttp call.
     */
    override fun <ReqBody : Any, ResBody : Any> callWith(
        requestSerializationType: Type,
        responseDeSerializationType: Type,
        build: Request.Builder<ReqBody>.() -> Unit
    ): Call<ReqBody, ResBody> {
        val okHttpRequest = OkHttpRequestAdapter.RequestBuilder<ReqBody>(requestSerializationType).apply(build).build()

        val call = okHttpClient.newCall(okHttpRequest.internalRequest)
        return OkHttpCallAdapter(call, okHttpRequest, responseDeSerializationType)
    }

    /**
     * Rebuilds an existing Request through buildWith on a fresh builder, so the copy is logged
     * again and gets a new OkHttp request rather than reusing the original.
     */
    override fun <ReqBody : Any, ResBody : Any> callWith(
        requestSerializationClass: KClass<ReqBody>,
        responseDeSerializationClass: KClass<ResBody>,
        request: Request<ReqBody>
    ): Call<ReqBody, ResBody> {
        val okHttpRequest = OkHttpRequestAdapter.RequestBuilder<ReqBody>(requestSerializationClass.java).apply {
            buildWith(request)
        }.build()

        val call = okHttpClient.newCall(okHttpRequest.internalRequest)
        return OkHttpCallAdapter(call, okHttpRequest, responseDeSerializationClass)
    }

    class OkHttpClientBuilder(private val okHttpBuilder: OkHttpClient.Builder = OkHttpClient.Builder()) : HttpClient.Builder {

        companion object {
            const val DISK_CACHE_RESPONSE_SUBDIR = "http_get_response"
        }

        /**
         * Runs for every builder, including the one newBuilder() wraps around a copy of an
         * existing client's builder, so the cache setting is recomputed there too. HTTP client
         * unit tests skip the cache, since building it reads applicationContext and the disk.
         */
        init {
            setLogLevel(HttpLogLevel.BASIC)
            if (!isRunningHTTPClientUnitTests()) {
                computeHttpGetResponseCache()
            }
        }

        override fun callTimeout(
            timeout: Long,
            unit: TimeUnit
        ): OkHttpClientBuilder = apply {
            okHttpBuilder.callTimeout(timeout, unit)
        }

        override fun connectTimeout(
            timeout: Long,
            unit: TimeUnit
        ): OkHttpClientBuilder = apply {
            okHttpBuilder.connectTimeout(timeout, unit)
        }

        override fun readTimeout(
            timeout: Long,
            unit: TimeUnit
        ): OkHttpClientBuilder = apply {
            okHttpBuilder.readTimeout(timeout, unit)
        }

        override fun writeTimeout(
            timeout: Long,
            unit: TimeUnit
        ): OkHttpClientBuilder = apply {
            okHttpBuilder.writeTimeout(timeout, unit)
        }

        override fun followRedirects(followRedirects: Boolean) = apply {
            okHttpBuilder.followRedirects(followRedirects)
        }

        /**
         * Adds the logging interceptor as an application interceptor, so it runs before network
         * interceptors such as the User-Agent one below.
         */
        override fun setLogLevel(level: HttpLogLevel): HttpClient.Builder = apply {
            okHttpBuilder.addInterceptor(
                HttpLoggingInterceptor().apply {
                    this.level = level.toLoggingInterceptorLogLevel()
                }
            )
        }

        /**
         * A null agent adds nothing. As a network interceptor it sets the header on each request
         * actually sent, redirects included, and replaces any User-Agent set earlier on the
         * request.
         */
        override fun userAgent(userAgent: String?) = apply {
            userAgent?.let {
                okHttpBuilder.addNetworkInterceptor { chain ->
                    chain.proceed(
                        chain.request()
                            .newBuilder()
                            .header("User-Agent", it)
                            .build()
                    )
                }
            }
        }

        override fun addInterceptor(interceptor: Interceptor): OkHttpClientBuilder = apply {
            okHttpBuilder.addInterceptor(interceptor)
        }

        /**
         * Clears only application interceptors, which includes the logging interceptor added in
         * init. The User-Agent network interceptor stays.
         */
        override fun clearInterceptors(): OkHttpClientBuilder = apply {
            okHttpBuilder.interceptors().clear()
        }

        /**
         * If the quota is null or not positive, cache(null) is set and responses are not cached.
         * For example, a quota of 10485760 gives a Cache of that many bytes in the
         * http_get_response subdirectory.
         */
        private fun computeHttpGetResponseCache(): OkHttpClientBuilder = apply {
            val cacheDir = computeDiskCacheDir(
                applicationContext = applicationContext,
                directory = DISK_CACHE_RESPONSE_SUBDIR
            )

            okHttpBuilder.cache(
                getCacheQuota(applicationContext, cacheDir)
                    ?.toLong()
                    ?.takeIf {
                        it > 0
                    }?.let {
                        Cache(
                            directory = cacheDir,
                            maxSize = it
                        )
                    }
            )
        }

        /**
         * Each call builds a new OkHttp client from the current builder state. Setters called
         * later do not change clients already built.
         */
        override fun build(): HttpClient =
            OkHttpClientAdapter(okHttpBuilder.build())
    }
}
