package com.ixletor.vstb7.platform

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.platform.internal.ClientRegistrationServiceImpl
import com.ixletor.vstb7.platform.model.ClientRegistrationToken

/**
 * Service for authorization proxy client registration using [PlatformAuthorizer].
 *
 * @see ContentAuthorizer
 * @see ClientRegistrationServiceImpl
 * @see PlatformAuthorizer
 */
public interface ClientRegistrationService {

    /**
     * Build a [ClientRegistrationService].
     *
     * @property endpointURL The address of the Authorization Proxy endpoint.
     * @see [ClientRegistrationService]
     */
    public class Builder @JvmOverloads constructor(
        private val platformAuthorizer: PlatformAuthorizer = requireNotNull(PlatformAuthorizer.getInstance()) {
            "PlatformAuthorizer is required"
        }
    ) {

        // Stays empty until endpoint() is called. build() rejects an empty value, so setting an
        // endpoint is mandatory.
        private var endpointURL: String = ""

        /**
         * Set the Authorization Proxy endpoint.
         */
        public fun endpoint(url: String): Builder {
            this.endpointURL = url
            return this
        }

        /**
         * Create a new ContentAuth [ClientRegistrationService] with the supplied settings in the [Builder].
         *
         * @return a new [ClientRegistrationService] instance.
         */
        public fun build(): ClientRegistrationService {
            // Throws IllegalArgumentException when endpoint() was never called or was given an
            // empty string. Only emptiness is checked, not the URL format.
            require(endpointURL.isNotEmpty())
            return ClientRegistrationServiceImpl(endpointURL, platformAuthorizer)
        }
    }

    /**
     * Registers client and returns its output.
     */
    public suspend fun registerClient(
        platformClient: PlatformClient,
        platformProxyClient: PlatformClient?
    ): Result<ClientRegistrationToken, Error>

}
