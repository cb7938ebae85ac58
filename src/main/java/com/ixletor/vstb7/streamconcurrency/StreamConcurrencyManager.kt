package com.ixletor.vstb7.streamconcurrency

import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.PlatformClient
import com.ixletor.vstb7.player.ComposablePlayer

/**
 * StreamConcurrencyManager interface
 */
public interface StreamConcurrencyManager {

    /**
     * Specify [PlatformClient], [streamConcurrencyEndPointURL] and [streamConcurrencySyncIntervalMs] to start Stream Concurrency on demand
     * @property [streamConcurrencyEndPointURL] URL of Stream Concurrency endpoint
     * @property [platformClient] [PlatformClient] instance
     * @property [streamConcurrencySyncIntervalMs] Time interval value (In Milli Seconds) to start calling Stream Concurrency API
     * @property [streamConcurrencyMaxAllowedFailures] Max allowed failures for Stream Concurrency Manager to retry API call if there is failure while calling Stream Concurrency Create and Update API
     * @property [reserveStreamOnPlayerLoad] to reserve a Stream after the player completes loading the playable ("complete").
     */
    public data class StreamConcurrencyConfiguration(
        /**
         * URL of Stream Concurrency endpoint
         **/
        public val streamConcurrencyEndPointURL: String,
        /**
         * [PlatformClient] instance
         **/
        public val platformClient: PlatformClient,

        /**
         * Time interval value (In Milli Seconds) to start calling Stream Concurrency Update API
         **/
        public val streamConcurrencySyncIntervalMs: Long = 5000,

        /**
         * Max allowed failures for Stream Concurrency Manager to retry API call if there is failure while calling Stream Concurrency Create and Update API
         */
        public val streamConcurrencyMaxAllowedFailures: Int = 5,

        /**
         * to reserve a Stream after the player completes loading the playable ("complete").
         */
        public val reserveStreamOnPlayerLoad: Boolean = false,
    )

    /**
     * [ComposablePlayer] with which StreamConcurrencyManager is initialized
     */
    public val player: ComposablePlayer

    /**
     * [PlatformAuthorizer] with which StreamConcurrencyManager is initialized
     */
    public val platformAuthorizer: PlatformAuthorizer

    /**
     * [StreamConcurrencyConfiguration] with which StreamConcurrencyManager is initialized
     */
    public val streamConcurrencyConfiguration: StreamConcurrencyConfiguration

    /**
     * Heartbeat token value which is used for Stream Concurrency PUT stream calls.
     */
    public val heartbeatToken: String?
}
