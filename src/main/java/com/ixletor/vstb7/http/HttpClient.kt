package com.ixletor.vstb7.http

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor

/**
 * Call interface for sending HTTP requests and receiving their corresponding responses.
 *
 * @property writeTimeoutMillis The timeout in milliseconds for writing the request to a [sink][okio.Sink].
 * @property readTimeoutMillis The timeout in milliseconds for reading the response from a [source][okio.Source].
 * @property connectTimeoutMillis The timeout in milliseconds for establishing a connection with the server.
 * @property callTimeoutMillis The timeout in milliseconds for sending out a [Request] and receiving its corresponding response.
 */
interface HttpClient : Call.Factory {

    /**
     * Stored as Int milliseconds, so the largest value is Int.MAX_VALUE, about 24.8 days, while
     * the Builder setters take a Long with a TimeUnit.
     */
    val writeTimeoutMillis: Int

    /**
     * Same Int millisecond range as writeTimeoutMillis; it applies to reading the response, not to
     * connecting.
     */
    val readTimeoutMillis: Int

    /**
     * Same Int millisecond range; it covers only setting up the connection, before any request
     * bytes are written.
     */
    val connectTimeoutMillis: Int

    /**
     * Same Int millisecond range; per the interface doc it covers sending the Request and
     * receiving its response as a whole.
     */
    val callTimeoutMillis: Int

    /**
     * Returns a new builder for creating a new HttpClient via extending the current configuration.
     *
     * @return A builder for customs clients.
     */
    fun newBuilder(): Builder

    /** Builder for customizing how the client should behave. */
    interface Builder {

        /**
         * Declared in the Builder companion, so callers refer to it as
         * HttpClient.Builder.USER_AGENT; the value is the standard HTTP header name.
         */
        companion object {
            /** A Constant representing key used to specify the User-Agent for Headers of the client. */
            const val USER_AGENT = "User-Agent"
        }

        /** Sets the logging level to be used by the HTTP logging. */
        fun setLogLevel(level: HttpLogLevel): Builder

        /**
         * Sets whether to enable following HTTP redirects.
         *
         * @param followRedirects A Boolean specifying whether to follow HTTP redirects.
         * @return This builder.
         */
        fun followRedirects(followRedirects: Boolean): Builder

        /**
         * Sets the default write timeout for new connections.
         *
         * @param timeout The amount of time to wait after the last byte has been read before a new connection expires.
         * @param unit A [TimeUnit] representing the unit of time for the timeout.
         * @return This builder.
         */
        fun writeTimeout(timeout: Long, unit: TimeUnit): Builder

        /**
         * Sets the default read timeout for new connections.
         *
         * @param timeout The amount of time to wait after the last byte has been read before a new connection expires.
         * @param unit A [TimeUnit] representing the unit of time for the timeout.
         * @return This builder.
         */
        fun readTimeout(timeout: Long, unit: TimeUnit): Builder

        /**
         * Sets the default connect timeout for new connections.
         *
         * @param timeout The amount of time to wait after the last byte has been read before a new connection expires.
         * @param unit A [TimeUnit] representing the unit of time for the timeout.
         * @return This builder.
         */
        fun connectTimeout(timeout: Long, unit: TimeUnit): Builder

        /**
         * Sets the default call timeout for new execution of requests.
         *
         * @param timeout The amount of time to wait after the last byte has been read before a new call expires.
         * @param unit A [TimeUnit] representing the unit of time for the timeout.
         * @return This builder.
         */
        fun callTimeout(timeout: Long, unit: TimeUnit): Builder

        /**
         * Add a specified user agent to the request header
         *
         * @param userAgent The useragent that needs to be added to the request
         * @return This builder.
         */
        fun userAgent(userAgent: String?): Builder

        /**
         * Add a new interceptor of type [Interceptor].
         *
         * @param interceptor An interceptor that can be configured.
         * @return This builder.
         */
        fun addInterceptor(interceptor: Interceptor): Builder

        /**
         * Removes all the previously-registered interceptors.
         *
         * @return This builder.
         */
        fun clearInterceptors(): Builder

        /** Create an HttpClient which applies the configuration of this builder. */
        fun build(): HttpClient
    }
}
