/*
 * Supplies process-wide platform services: a factory for HTTP client builders, key-value stores
 * and loggers, plus one shared HTTP client. The companion object lazily picks the Android factory
 * and falls back to the generic one when getting it throws a RuntimeException. The shared client
 * is built from the current configuration on its first access. Any null configuration field falls
 * back to the constants at the bottom of the file. configureHttpClient therefore only takes effect
 * if it is called before the first defaultPlatformHttpClient() call.
 */
package com.ixletor.vstb7

import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.http.internal.RetryInterceptor
import com.ixletor.vstb7.internal.AndroidFoundationFactory
import com.ixletor.vstb7.internal.GenericFoundationFactory
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.store.KeyValueStore
import java.util.concurrent.TimeUnit

abstract class FoundationFactory {
    abstract fun httpClientBuilder(): HttpClient.Builder

    /**
     * Returns a [KeyValueStore] with the specified storeName.
     *
     * @param storeName the name of the store
     * @param platformContext a platform specific context, such as an application or activity context
     * @return a KeyValueStore object where clients may query or write values
     */
    abstract fun keyValueStoreFor(storeName: String, platformContext: Any? = null): KeyValueStore

    abstract fun loggerWith(logBuilderBlock: Logger.Builder.() -> Logger.Builder): Logger

    companion object {
        /**
         * Starts with the same values the constants give, and a null user agent, which
         * getUserAgent later resolves from the system property.
         */
        private var httpClientConfig = HttpClientConfiguration(
            DEFAULT_TIMEOUT_SECONDS,
            DEFAULT_TIMEOUT_SECONDS,
            null,
            TURN_ON_RETRY_ON_FAILURE,
            MAX_NETWORK_FAILURE_RETRY_COUNT,
            BASE_NETWORK_FAILURE_RETRY_DELAY_MILLISECONDS,
            emptyList()
        )

        // Falls back to the generic factory when the Android factory is not available
        private val defaultPlatformFactory: FoundationFactory by lazy {
            return@lazy try {
                val platformFactory = AndroidFoundationFactory.get()
                // Logs once, on the first access to the factory, and only when the Android factory
                // was obtained.
                platformFactory.loggerWith { tag("FL") }.info { "FOUNDATION-INIT" }
                platformFactory
            } catch (e: RuntimeException) {
                // Only RuntimeException leads to the fallback; any other throwable escapes from
                // the lazy initializer.
                GenericFoundationFactory()
            }
        }

        /**
         * Built at most once. For example, with the starting configuration, retry is on and
         * RetryInterceptor receives 2 retries and a 2000 ms base delay.
         */
        private val defaultPlatformHttpClient: HttpClient by lazy {
            val userAgent = getUserAgent()
            val httpClientBuilder = defaultPlatformFactory().httpClientBuilder()
                .connectTimeout(httpClientConfig.connectionTimeout ?: DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(httpClientConfig.readTimeout ?: DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .userAgent(userAgent)
            // Application interceptors are added in list order, before any retry interceptor.
            httpClientConfig.applicationInterceptors?.forEach { httpClientBuilder.addInterceptor(it) }
            // A null setting falls back to TURN_ON_RETRY_ON_FAILURE when deciding whether to add
            // the retry interceptor.
            if ((httpClientConfig.retryOnNetworkFailure ?: TURN_ON_RETRY_ON_FAILURE) == true)
                httpClientBuilder.addInterceptor(
                    RetryInterceptor(
                        httpClientConfig.maxNetworkFailureRetryCount ?: MAX_NETWORK_FAILURE_RETRY_COUNT,
                        httpClientConfig.baseNetworkFailureRetryDelayMs ?: BASE_NETWORK_FAILURE_RETRY_DELAY_MILLISECONDS
                    )
                )
            httpClientBuilder.build()
        }

        private fun getUserAgent(): String? {
            // Can still return null when neither the configuration nor the system property
            // supplies a value.
            return httpClientConfig.userAgent ?: defaultUserAgent()
        }

        private fun defaultUserAgent(): String? {
            return System.getProperty(HTTP_AGENT)
        }

        @JvmStatic
        fun defaultPlatformFactory(): FoundationFactory {
            return defaultPlatformFactory
        }

        @JvmStatic
        fun defaultPlatformHttpClient(): HttpClient {
            return defaultPlatformHttpClient
        }

        @JvmStatic
        fun configureHttpClient(httpClientConfig: HttpClientConfiguration) {
            // Replaces the whole configuration, so fields that should keep their defaults must be
            // set in the new object.
            this.httpClientConfig = httpClientConfig
        }
    }
}

private const val DEFAULT_TIMEOUT_SECONDS = 30L
private const val TURN_ON_RETRY_ON_FAILURE = true
private const val BASE_NETWORK_FAILURE_RETRY_DELAY_MILLISECONDS = 2000L
private const val MAX_NETWORK_FAILURE_RETRY_COUNT = 2
const val HTTP_AGENT = "http.agent"
