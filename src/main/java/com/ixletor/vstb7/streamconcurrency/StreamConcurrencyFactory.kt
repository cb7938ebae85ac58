package com.ixletor.vstb7.streamconcurrency

import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.streamconcurrency.internal.StreamConcurrencyManagerImpl
import com.ixletor.vstb7.streamconcurrency.internal.StreamConcurrencyServiceImpl
import com.ixletor.vstb7.streamconcurrency.internal.streamConcurrencyHttpClient

/**
 * Class used to generate the [StreamConcurrencyManager] instance.
 * Create a [StreamConcurrencyManager.StreamConcurrencyConfiguration] instance and then pass it to [createStreamConcurrencyManager] function to make instance of StreamConcurrencyManager.
 **/
class StreamConcurrencyFactory {
    companion object {
        /**
         * Factory method used to create [StreamConcurrencyManager] instance.
         * @param [player] [ComposablePlayer] instance to use with Stream Concurrency
         * @param [platformAuthorizer] [PlatformAuthorizer] instance to use with Stream Concurrency
         * @param [streamConcurrencyConfiguration] Stream Concurrency Configuration
         * @param [heartbeatToken] Configure to override the default heartbeat token value
         * @return [StreamConcurrencyManager] instance
         */
        @JvmStatic
        fun createStreamConcurrencyManager(
            player: ComposablePlayer,
            platformAuthorizer: PlatformAuthorizer,
            streamConcurrencyConfiguration: StreamConcurrencyManager.StreamConcurrencyConfiguration,
            heartbeatToken: String? = null,
        ): StreamConcurrencyManager =
            StreamConcurrencyManagerImpl(player, platformAuthorizer, streamConcurrencyConfiguration, heartbeatToken)

        /**
         * Factory method used to create [StreamConcurrencyManager] instance.
         * @param [player] [ComposablePlayer] instance to use with Stream Concurrency
         * @param [platformAuthorizer] [PlatformAuthorizer] instance to use with Stream Concurrency
         * @param [streamConcurrencyConfiguration] Stream Concurrency Configuration
         * @param [heartbeatToken] Configure to override the default heartbeat token value
         * @param [httpClient] HTTP Client used for StreamConcurrency SDK, default value is [streamConcurrencyHttpClient]
         * @return [StreamConcurrencyManager] instance
         */
        @Deprecated("Use overloaded function call. Note: This API will be removed in the future release")
        @JvmStatic
        fun createStreamConcurrencyManager(
            player: ComposablePlayer,
            platformAuthorizer: PlatformAuthorizer,
            streamConcurrencyConfiguration: StreamConcurrencyManager.StreamConcurrencyConfiguration,
            heartbeatToken: String? = null,
            httpClient: HttpClient = streamConcurrencyHttpClient
        ): StreamConcurrencyManager =
            StreamConcurrencyManagerImpl(player, platformAuthorizer, streamConcurrencyConfiguration, heartbeatToken)

        /**
         * Factory method used to create [StreamConcurrencyService] instance.
         * @param [streamConcurrencyEndPointURL] End point URL
         * @param [platformAuthorizer] [PlatformAuthorizer] instance to use with Stream Concurrency
         * @return [StreamConcurrencyService] instance
         */
        @JvmStatic
        fun createStreamConcurrencyService(
            streamConcurrencyEndPointURL: String,
            platformAuthorizer: PlatformAuthorizer,
        ): StreamConcurrencyService =
            StreamConcurrencyServiceImpl(streamConcurrencyEndPointURL, platformAuthorizer)

        /**
         * Factory method used to create [StreamConcurrencyService] instance.
         * @param [streamConcurrencyEndPointURL] End point URL
         * @param [platformAuthorizer] [PlatformAuthorizer] instance to use with Stream Concurrency
         * @param [httpClient] HTTP Client used for StreamConcurrency SDK, default value is [streamConcurrencyHttpClient]
         * @return [StreamConcurrencyService] instance
         */
        @Deprecated("Use overloaded function call. Note: This API will be removed in the future release")
        @JvmStatic
        fun createStreamConcurrencyService(
            streamConcurrencyEndPointURL: String,
            platformAuthorizer: PlatformAuthorizer,
            httpClient: HttpClient = streamConcurrencyHttpClient
        ): StreamConcurrencyService =
            StreamConcurrencyServiceImpl(streamConcurrencyEndPointURL, platformAuthorizer)
    }
}
