package com.ixletor.vstb7.streamconcurrency

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.platform.PlatformClient

/**
 * Provides APIs to consume Stream Concurrency
 */
public interface StreamConcurrencyService {

    /**
     * Create stream which tries to reserve stream for a content
     * @param [heartbeatToken] Value for heartbeat token.
     * @param [platformClient] [PlatformClient] instance of USS
     * @return [Result] instance of [Unit] - {@link Unit} if successful and [Error] if there is an error
     */
    public suspend fun putStream(
        platformClient: PlatformClient,
        heartbeatToken: String? = null,
    ): Result<Unit, Error>

    /**
     * Releases stream for existing stream, if stream exists
     * @param [platformClient] [PlatformClient] instance of USS
     * @return [Result] instance of [Unit] - {@link Unit} if successful and [Error] if there is an error
     */
    public suspend fun deleteStream(platformClient: PlatformClient): Result<Unit, Error>
}
