package com.ixletor.vstb7.platform

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.platform.internal.ContentAuthorizerImpl
import com.ixletor.vstb7.platform.model.ClientRegistrationToken
import com.ixletor.vstb7.platform.model.ContentAuthorizationToken
import com.ixletor.vstb7.platform.model.LicenseRefreshAsset
import com.ixletor.vstb7.platform.model.LicenseRefreshResponse
import com.ixletor.vstb7.platform.model.PartnerAuthorizationData
import com.ixletor.vstb7.platform.model.PartnerPlatformAsset
import com.ixletor.vstb7.platform.model.PlatformAsset

/**
 * Authorizing playback access to content. This class communicates with the authorization endpoints using [PlatformAuthorizer] to validate access to the
 * platform.
 *
 * Be sure to keep an instance of this class as long as need to
 * perform authorization tasks.
 *
 * @see Builder
 * @see ContentAuthorizerImpl
 * @see PlatformAuthorizer
 */
public interface ContentAuthorizer {

    /**
     * Build a [ContentAuthorizer].
     *
     * @property platformClient A [PlatformClient] object that defines the playback device.
     * @property platformProxyClient A [PlatformClient] object that defines the device that is handling the playback for you.
     * @see [ContentAuthorizer]
     */
    public class Builder(
        private val context: Any?,
        private val clientRegistrationEndPoint: String,
        private val contentAuthorizationEndPoint: String,
        private val licenseRefreshEndPoint: String? = null,
        private val syndicationSSOEndPoint: String? = null,
    ) {
        /**
         * Defaults to PlatformClient.Default, so a build without platformClient() still has a
         * device description to send.
         */
        private var platformClient: PlatformClient = PlatformClient.Default

        /**
         * A null value means there is no proxy client. The setter only takes non-null values, so
         * once a proxy is set it cannot be cleared on this builder.
         */
        private var platformProxyClient: PlatformClient? = null

        /**
         * Set the optional playback device platform client for platform common data.
         */
        public fun platformClient(platformClient: PlatformClient): Builder {
            this.platformClient = platformClient
            return this
        }

        /**
         * Set the optional playback device platform proxy client.
         */
        public fun platformProxyClient(platformProxyClient: PlatformClient): Builder {
            // The last call wins. The same instance is handed to the authorizer without being
            // copied here.
            this.platformProxyClient = platformProxyClient
            return this
        }

        /**
         * Create a new ContentAuth [ContentAuthorizer] with the supplied settings in the [Builder].
         *
         * @return a new [ContentAuthorizer] instance.
         */
        public fun build(): ContentAuthorizer {
            // This uses the no-argument Builder, which reads PlatformAuthorizer.getInstance(). build()
            // throws IllegalArgumentException when that is null or when clientRegistrationEndPoint
            // is empty. This means building a ContentAuthorizer can fail at this point.
            val clientRegistrationService = ClientRegistrationService.Builder()
                .endpoint(clientRegistrationEndPoint)
                .build()

            // contentAuthorizationEndPoint is not checked for emptiness. The license refresh and
            // syndication SSO endpoints pass through as null when they are omitted.
            val contentAuthorizationService = ContentAuthorizationService.Builder()
                .contentAuthServiceEndPoint(contentAuthorizationEndPoint)
                .licenseRefreshServiceEndPoint(licenseRefreshEndPoint)
                .syndicationSSOEndPointUrl(syndicationSSOEndPoint)
                .build()

            // Every build() creates fresh service instances, so separate authorizers share no
            // services. Named arguments keep the two PlatformClient values from being swapped.
            return ContentAuthorizerImpl(
                clientRegistrationService = clientRegistrationService,
                contentAuthorizationService = contentAuthorizationService,
                platformClient = platformClient,
                platformProxyClient = platformProxyClient
            )
        }
    }

    /**
     * Ensure device registration is valid and active.
     */
    public suspend fun ensureDeviceRegistration(): Result<ClientRegistrationToken, Error>

    /**
     * Authorize playback of content.
     *
     * @param platformAsset [PlatformAsset] object with all the request data you need to pass.
     * @param headers Header key-value pairs of [String] keys to [String] values used for communicating with the Content Authorization Endpoint.
     * @return [ContentAuthorizationToken] if successfully authorized, or an [Error].
     */
    public suspend fun authorizePlayback(
        platformAsset: PlatformAsset,
        headers: Map<String, String>?
    ): Result<ContentAuthorizationToken, Error>

    /**
     * Authorizing partner content.
     *
     * @param partnerPlatformAsset [PartnerPlatformAsset] object with all the request data you need to pass.
     * @param headers Header key-value pairs of [String] keys to [String] values used for communicating with the Content Authorization Endpoint.
     * @return [PartnerAuthorizationData] if successfully authorized, or an [Error].
     */
    public suspend fun authorizePartnerPlayback(
        partnerPlatformAsset: PartnerPlatformAsset,
        headers: Map<String, String>?
    ): Result<PartnerAuthorizationData, Error>

    /**
     * Refresh licenses used to decrypt and decode cryptographically protected content, where required license keys expire.
     *
     * @param licenseRefreshAsset [LicenseRefreshAsset] object with all the request data you need to pass.
     * @param headers Header key-value pairs of [String] keys to [String] values used for communicating with the Content Authorization Endpoint.
     * @return Refreshed licenses if successful, or an [Error].
     */
    public suspend fun licenseRefresh(
        licenseRefreshAsset: LicenseRefreshAsset,
        headers: Map<String, String>?
    ): Result<LicenseRefreshResponse, Error>

    /**
     * Invalidate currently cached device registration.
     */
    public fun invalidateDeviceToken()
}
