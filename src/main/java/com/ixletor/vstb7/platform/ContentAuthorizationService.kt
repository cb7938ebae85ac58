package com.ixletor.vstb7.platform

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.jwt.Algorithm
import com.ixletor.vstb7.platform.internal.ContentAuthorizationServiceImpl
import com.ixletor.vstb7.platform.model.ContentAuthorizationRequest
import com.ixletor.vstb7.platform.model.ContentAuthorizationToken
import com.ixletor.vstb7.platform.model.LicenseRefreshRequest
import com.ixletor.vstb7.platform.model.LicenseRefreshResponse
import com.ixletor.vstb7.platform.model.PartnerAuthorizationData
import com.ixletor.vstb7.platform.model.PartnerContentAuthorizationRequest

/**
 * Service for authorizing access to content.
 *
 * @see ContentAuthorizer
 * @see ContentAuthorizationServiceImpl
 * @see PlatformAuthorizer
 */
public interface ContentAuthorizationService {

    /**
     * Build a [ContentAuthorizationService].
     *
     * @property contentAuthServiceEndPointURL ContentAuth service endpoint URL (Content Authorization Service Endpoint).
     * @property licenseRefreshServiceEndPointURL Content Authorization Service Endpoint specifically for license Refresh.
     * @property syndicationSSOEndPointURL Content Authorization Service Endpoint specifically for syndicationSSO.
     * @see [ContentAuthorizationService]
     */
    public class Builder @JvmOverloads constructor(
        private val platformAuthorizer: PlatformAuthorizer = requireNotNull(PlatformAuthorizer.getInstance()) {
            "PlatformAuthorizer is required"
        }
    ) {

        // build() does not validate this value. A builder that never calls
        // contentAuthServiceEndPoint() produces a service with an empty endpoint, unlike the
        // registration builder, which rejects that case.
        private var contentAuthServiceEndPointURL: String = ""

        // A null value means no dedicated license refresh endpoint was configured. The setter
        // accepts null, so callers can pass optional configuration straight through.
        private var licenseRefreshServiceEndPointURL: String? = null

        // A null value means no syndication SSO endpoint was configured.
        private var syndicationSSOEndPointURL: String? = null

        /**
         * Set the ContentAuth endpoint.
         */
        public fun contentAuthServiceEndPoint(endpointURL: String): Builder {
            // Each setter returns this same builder so calls can be chained. Repeated calls
            // overwrite the earlier value.
            this.contentAuthServiceEndPointURL = endpointURL
            return this
        }

        /**
         * Set the SyndicationSSO endpoint.
         */
        public fun syndicationSSOEndPointUrl(endpointURL: String?): Builder {
            // Passing null clears any endpoint set earlier.
            this.syndicationSSOEndPointURL = endpointURL
            return this
        }

        /**
         * Set Content Authorization Service Endpoint specifically for licence Refresh.
         */
        public fun licenseRefreshServiceEndPoint(endpointURL: String?): Builder {
            // Passing null clears any endpoint set earlier.
            this.licenseRefreshServiceEndPointURL = endpointURL
            return this
        }

        /**
         * Create a new ContentAuth [ContentAuthorizationService] with the supplied settings in the [Builder].
         *
         * @return a new [ContentAuthorizationService] instance.
         */
        public fun build(): ContentAuthorizationService {
            // The endpoints are passed by position. This order must match the implementation's
            // constructor. All three are strings, so a swapped order would still compile.
            return ContentAuthorizationServiceImpl(
                contentAuthServiceEndPointURL,
                licenseRefreshServiceEndPointURL,
                syndicationSSOEndPointURL,
                platformAuthorizer
            )
        }
    }

    /**
     * Gets content authorization token.
     */
    public suspend fun authorize(
        request: ContentAuthorizationRequest,
        headers: Map<String, String>?,
        signingAlgorithm: Algorithm,
        tokenExpiry: Long
    ): Result<ContentAuthorizationToken, Error>

    /**
     * Gets partner content authorization data.
     */
    public suspend fun authorizePartner(
        request: PartnerContentAuthorizationRequest,
        headers: Map<String, String>?,
        signingAlgorithm: Algorithm,
        tokenExpiry: Long
    ): Result<PartnerAuthorizationData, Error>

    /**
     * Refresh licenses used to decrypt and decode cryptographically protected content, where required license keys expire.
     *
     * @param request [LicenseRefreshRequest]
     * @param headers [Map]
     * @param signingAlgorithm [Algorithm]
     * @param tokenExpiry [Long]
     * @return Refreshed licenses if successful, or an [Error].
     */
    public suspend fun refreshLicense(
        request: LicenseRefreshRequest,
        headers: Map<String, String>?,
        signingAlgorithm: Algorithm,
        tokenExpiry: Long
    ): Result<LicenseRefreshResponse, Error>
}
