/*
 * Sends three signed device requests to platform endpoints: content authorization, partner
 * authorization and license refresh. Each public method builds headers with an X-Device-Id JWS
 * from generateDeviceJWS and adds the caller's headers. It then wraps a call built by callWith in
 * AuthorizedHttpCall with the platformAuthorizer, awaits it and unwraps the SingleDataResponse
 * payload. The partner and license methods depend on optional endpoint URLs and fail with error
 * 262 when theirs is unset.
 */
package com.ixletor.vstb7.platform.internal

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.jwt.Algorithm
import com.ixletor.vstb7.jwt.JWTCreator
import com.ixletor.vstb7.platform.ContentAuthorizationService
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.awaitPlatformResult
import com.ixletor.vstb7.platform.model.ContentAuthorizationRequest
import com.ixletor.vstb7.platform.model.ContentAuthorizationToken
import com.ixletor.vstb7.platform.model.LicenseRefreshRequest
import com.ixletor.vstb7.platform.model.LicenseRefreshResponse
import com.ixletor.vstb7.platform.model.PartnerAuthorizationData
import com.ixletor.vstb7.platform.model.PartnerContentAuthorizationRequest
import com.ixletor.vstb7.platform.model.SingleDataResponse
import com.ixletor.vstb7.platform.platformServiceTime
import com.ixletor.vstb7.platform.resolveServiceSingleDataResult
import com.squareup.moshi.Types

import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * Only the content endpoint is required, so construction never fails; a null syndication or
 * license URL only makes the matching method fail on each call.
 */
internal class ContentAuthorizationServiceImpl(
    private val contentAuthServiceEndpointURL: String,
    private val licenseRefreshServiceEndpointURL: String? = null,
    private val syndicationSSOEndPointURL: String? = null,
    private val platformAuthorizer: PlatformAuthorizer,
) : ContentAuthorizationService {

    /**
     * Posts to media/content/authorize under the required content endpoint, so unlike the other
     * two methods it has no missing-URL failure path.
     */
    override suspend fun authorize(
        request: ContentAuthorizationRequest,
        headers: Map<String, String>?,
        signingAlgorithm: Algorithm,
        tokenExpiry: Long
    ): Result<ContentAuthorizationToken, Error> {

        val authorizedHeaders = mutableMapOf(
            "X-Device-Id" to generateDeviceJWS(signingAlgorithm, tokenExpiry, request.deviceID)
        ).apply {
            // Caller headers are added after the generated one, so a caller-supplied X-Device-Id
            // replaces the JWS; null headers leave only the device header.
            headers?.let { putAll(it) }
        }

        // The client is read once into a local so that AuthorizedHttpCall and the inner call it
        // wraps use the same instance.
        val platformHttpClient: HttpClient = platformHttpClient
        val requestType: Type = ContentAuthorizationRequest::class.java
        // A class literal loses the generic argument, so Moshi's Types.newParameterizedType builds
        // SingleDataResponse<ContentAuthorizationToken> at runtime to keep the inner type for
        // deserialization.
        val responseType: Type = Types.newParameterizedType(
            SingleDataResponse::class.java,
            ContentAuthorizationToken::class.java
        )
        // Wraps the plain call so the platform authorizer can authorize it
        val callable = AuthorizedHttpCall(
            platformAuthorizer,
            platformHttpClient,
            requestType,
            responseType,
            platformHttpClient.callWith<ContentAuthorizationRequest, SingleDataResponse<ContentAuthorizationToken>>(
                requestType,
                responseType
            ) {
                url(contentAuthServiceEndpointURL)
                pathSegment("media/content/authorize")
                headers(authorizedHeaders)
                post(request)
            }
        )
        // awaitPlatformResult suspends until the authorized call finishes;
        // resolveServiceSingleDataResult then yields the inner ContentAuthorizationToken result,
        // as the return type shows.
        return callable.awaitPlatformResult()
            .resolveServiceSingleDataResult()
    }


    override suspend fun authorizePartner(
        request: PartnerContentAuthorizationRequest,
        headers: Map<String, String>?,
        signingAlgorithm: Algorithm,
        tokenExpiry: Long
    ): Result<PartnerAuthorizationData, Error> {

        val authorizedHeaders = mutableMapOf(
            "X-Device-Id" to generateDeviceJWS(signingAlgorithm, tokenExpiry, request.deviceID)
        ).apply {
            headers?.let { putAll(it) }
        }
        // The Elvis return exits the whole method when the syndication URL is null, so no request
        // is built or sent; the JWS above has already been generated.
        val endPoint: String = syndicationSSOEndPointURL
            ?: return Result.Failure(
                Error(262,
                    "syndication SSO End Point Service URL not set")
            )
        val platformHttpClient: HttpClient = platformHttpClient
        val requestType: Type = PartnerContentAuthorizationRequest::class.java
        val responseType: Type = Types.newParameterizedType(
            SingleDataResponse::class.java,
            PartnerAuthorizationData::class.java
        )
        val callable = AuthorizedHttpCall(
            platformAuthorizer,
            platformHttpClient,
            requestType,
            responseType,
            platformHttpClient.callWith<PartnerContentAuthorizationRequest, SingleDataResponse<PartnerAuthorizationData>>(
                requestType,
                responseType
            ) {
                // Partner requests go to the syndication SSO base, not the content endpoint, with
                // partner/content/authorize as the path.
                url(endPoint)
                pathSegment("partner/content/authorize")
                headers(authorizedHeaders)
                post(request)
            }
        )

        return callable.awaitPlatformResult()
            .resolveServiceSingleDataResult()
    }

    override suspend fun refreshLicense(
        request: LicenseRefreshRequest,
        headers: Map<String, String>?,
        signingAlgorithm: Algorithm,
        tokenExpiry: Long
    ): Result<LicenseRefreshResponse, Error> {

        // The license request exposes its id as deviceId, while the two authorization requests use
        // deviceID.
        val authorizedHeaders = mutableMapOf(
            "X-Device-Id" to generateDeviceJWS(signingAlgorithm, tokenExpiry, request.deviceId)
        ).apply {
            headers?.let { putAll(it) }
        }
        // This reuses error code 262 from the partner path, so callers can tell the two missing
        // URLs apart only by the message.
        val endPoint: String = licenseRefreshServiceEndpointURL
            ?: return Result.Failure(
                Error(262, "License Refresh Service Endpoint URL not set")
            )
        val platformHttpClient: HttpClient = platformHttpClient
        val requestType: Type = LicenseRefreshRequest::class.java
        val responseType: Type = Types.newParameterizedType(
            SingleDataResponse::class.java,
            LicenseRefreshResponse::class.java
        )
        val callable = AuthorizedHttpCall(
            platformAuthorizer,
            platformHttpClient,
            requestType,
            responseType,
            platformHttpClient.callWith<LicenseRefreshRequest, SingleDataResponse<LicenseRefreshResponse>>(
                requestType,
                responseType
            ) {
                url(endPoint)
                pathSegment("media/license/refresh")
                headers(authorizedHeaders)
                post(request)
            }
        )

        return callable.awaitPlatformResult()
            .resolveServiceSingleDataResult()
    }

    /**
     * Generates a JWS (Json Web Signature) from the provided id using the passed in signing
     * algorithm and expiry time.
     *
     * @param signingAlgorithm the signing algorithm to use for generating the token
     * @param tokenExpiry the number of seconds from now that the token will expire
     * @param deviceID the id data to include in the JWS as a "deviceId" claim
     *
     * @return A serialized JWS token containing the id, with the specified expiry.
     */
    private fun generateDeviceJWS(signingAlgorithm: Algorithm, tokenExpiry: Long, deviceID: String): String {
        // A platform time of zero or less falls back to the device clock, and either value is
        // treated as epoch milliseconds.
        val currentTime = platformServiceTime()
            .let { if (it <= 0) System.currentTimeMillis() else it }
        return JWTCreator.create {
            algorithm(signingAlgorithm)
            payload {
                customClaim("deviceId", deviceID)
                aud("playback-auth-service")
                iat(currentTime)
                // The expiry is converted from seconds to milliseconds before it is added; for
                // example, with currentTime 1,000,000 and tokenExpiry 300, exp is 1,000,000 +
                // 300,000 = 1,300,000.
                exp(currentTime + TimeUnit.SECONDS.toMillis(tokenExpiry))
            }
        }.jws()
    }


}
