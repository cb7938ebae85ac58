/*
 * Carries the HTTP client settings that FoundationFactory reads when it builds its shared client.
 * Constructor fields are nullable, and a null value makes the factory use its own default. The
 * Builder supplies non-null values matching those defaults: 30 s timeouts, retry on, 2 retries and
 * a 2000 ms delay. The one exception is userAgent, which stays null unless it is set.
 */
package com.ixletor.vstb7

import okhttp3.Interceptor

class HttpClientConfiguration(
    val connectionTimeout: Long?,
    val readTimeout: Long?,
    val userAgent: String?,
    val retryOnNetworkFailure: Boolean?,
    val maxNetworkFailureRetryCount: Int?,
    val baseNetworkFailureRetryDelayMs: Long?,
    val applicationInterceptors: List<Interceptor>?
) {
    class Builder {
        // httpClientConfig defaults
        private var connectionTimeout: Long = 30L
        private var readTimeout: Long = 30L
        /**
         * A null value here lets the factory fall back to the http.agent system property.
         */
        private var userAgent: String? = null
        private var retryOnNetworkFailure: Boolean = true
        private var maxNetworkFailureRetryCount: Int = 2
        private var baseNetworkFailureRetryDelayMs: Long = 2000L
        private var applicationInterceptors: List<Interceptor> = emptyList()

        fun connectionTimeout(connectionTimeout: Long) = apply { this.connectionTimeout = connectionTimeout }
        fun readTimeout(readTimeout: Long) = apply { this.readTimeout = readTimeout }
        fun userAgent(userAgent: String) = apply { this.userAgent = userAgent }
        fun retryOnNetworkFailure(retryOnNetworkFailure: Boolean) = apply { this.retryOnNetworkFailure = retryOnNetworkFailure }
        fun maxNetworkConnectionFailureRetryCount(maxNetworkFailureRetryCount: Int) = apply { this.maxNetworkFailureRetryCount = maxNetworkFailureRetryCount }
        fun baseNetworkFailureRetryDelayMs(baseNetworkFailureRetryDelayMs: Long) = apply { this.baseNetworkFailureRetryDelayMs = baseNetworkFailureRetryDelayMs }
        /**
         * Copies the list, so later changes to a mutable list held by the caller do not reach the
         * configuration.
         */
        fun applicationInterceptors(applicationInterceptorList: List<Interceptor>) = apply { this.applicationInterceptors = applicationInterceptorList.toList() }

        /**
         * Each call creates a new configuration from the builder's current values.
         */
        fun build() = HttpClientConfiguration(
            connectionTimeout,
            readTimeout,
            userAgent,
            retryOnNetworkFailure,
            maxNetworkFailureRetryCount,
            baseNetworkFailureRetryDelayMs,
            applicationInterceptors
        )
    }
}
