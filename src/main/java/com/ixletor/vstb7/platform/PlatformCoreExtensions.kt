/*
 * Sends requests to platform services and turns their replies into Result values. The access-token
 * and geolocation calls share one pattern. Each takes the shared platform HTTP client and spells
 * out the request type and the SingleDataResponse-wrapped reply type for Moshi. It builds the call
 * from the caller's URL, a fixed path segment and a method, then wraps it with the caller's
 * PlatformAuthorizer in an AuthorizedHttpCall, awaits it and reduces the reply to its inner value
 * or an Error. The bid call instead builds its own client, sends no authorizer and flattens the
 * bid reply into a map of comma-joined strings.
 */
package com.ixletor.vstb7.platform

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.http.HttpClientException
import com.ixletor.vstb7.http.awaitResult
import com.ixletor.vstb7.platform.internal.AuthorizedHttpCall
import com.ixletor.vstb7.platform.internal._PlatormCoreInternals
import com.ixletor.vstb7.platform.model.APSBidRequest
import com.ixletor.vstb7.platform.model.APSBidResponse
import com.ixletor.vstb7.platform.model.AdobePrimetimeAuthRequest
import com.ixletor.vstb7.platform.model.AdobePrimetimeAuthResponse
import com.ixletor.vstb7.platform.model.GeoLocation
import com.ixletor.vstb7.platform.model.SingleDataResponse
import com.squareup.moshi.Types

import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * The functions sit in the companion object, so callers reach them through the class name; each
 * suspends and must run in a coroutine.
 */
internal class PlatformCoreExtensions {

    companion object {

        /**
         * Appended to the endpoint URL by the two token overloads that send no user or profile id.
         */
        private const val primeTokenPath = "platform/access/token"

        /**
         * Used only by the overload that also sends userId and profileId.
         */
        private const val primeTokenPathV2 = "platform/access/token/v2"

        private const val geoPath = "device/location/lookup"

        /**
         * Takes a request the caller has already built; otherwise it matches the overload below
         * and also posts to primeTokenPath.
         */
        @Deprecated("Use overloaded function call. Note: This API will be removed in the future release")
        suspend fun getAdobePrimetimeToken(
            endPointURL: String,
            request: AdobePrimetimeAuthRequest,
            platformAuthorizer: PlatformAuthorizer?
        ): Result<AdobePrimetimeAuthResponse, Error> {

            val client = _PlatormCoreInternals.platformHttpClient
            val requestType: Type = AdobePrimetimeAuthRequest::class.java
            // Because of erasure, Moshi needs the generic reply type built at run time; the same
            // Type goes to both callWith and AuthorizedHttpCall.
            val responseType: Type = Types.newParameterizedType(
                SingleDataResponse::class.java,
                AdobePrimetimeAuthResponse::class.java
            )!!
            val httpCall = client.callWith<AdobePrimetimeAuthRequest, SingleDataResponse<AdobePrimetimeAuthResponse>>(
                requestType,
                responseType
            ) {
                url(endPointURL)
                pathSegment(primeTokenPath)
                post(request)
            }

            // The authorizer may be null and is passed on as given; resolveServiceSingleDataResult
            // turns the SingleDataResponse result into a Result holding the
            // AdobePrimetimeAuthResponse or an Error.
            return AuthorizedHttpCall(
                platformAuthorizer,
                client,
                requestType,
                responseType,
                httpCall
            ).awaitPlatformResult()
                .resolveServiceSingleDataResult()
        }

        suspend fun getAdobePrimetimeToken(
            endPointURL: String,
            deviceId: String,
            deviceInfo: String,
            platformAuthorizer: PlatformAuthorizer?
        ): Result<AdobePrimetimeAuthResponse, Error> {

            // deviceInfo is sent as deviceCategory; userId and profileId are not set here.
            val request = AdobePrimetimeAuthRequest(
                deviceId = deviceId,
                deviceCategory = deviceInfo,
            )

            val client = _PlatormCoreInternals.platformHttpClient
            val requestType: Type = AdobePrimetimeAuthRequest::class.java
            val responseType: Type = Types.newParameterizedType(
                SingleDataResponse::class.java,
                AdobePrimetimeAuthResponse::class.java
            )!!
            val httpCall = client.callWith<AdobePrimetimeAuthRequest, SingleDataResponse<AdobePrimetimeAuthResponse>>(
                requestType,
                responseType
            ) {
                url(endPointURL)
                pathSegment(primeTokenPath)
                post(request)
            }

            return AuthorizedHttpCall(
                platformAuthorizer,
                client,
                requestType,
                responseType,
                httpCall
            ).awaitPlatformResult()
                .resolveServiceSingleDataResult()
        }

        suspend fun getAdobePrimetimeToken(
            endPointURL: String,
            deviceId: String,
            deviceInfo: String,
            userId: String?,
            profileId: String?,
            platformAuthorizer: PlatformAuthorizer?
        ): Result<AdobePrimetimeAuthResponse, Error> {

            val request = AdobePrimetimeAuthRequest(
                deviceId = deviceId,
                deviceCategory = deviceInfo,
                userId = userId,
                profileId = profileId
            )

            val client = _PlatormCoreInternals.platformHttpClient
            val requestType: Type = AdobePrimetimeAuthRequest::class.java
            val responseType: Type = Types.newParameterizedType(
                SingleDataResponse::class.java,
                AdobePrimetimeAuthResponse::class.java
            )!!
            val httpCall = client.callWith<AdobePrimetimeAuthRequest, SingleDataResponse<AdobePrimetimeAuthResponse>>(
                requestType,
                responseType
            ) {
                url(endPointURL)
                // Unlike the other two token calls, this one posts to the v2 path.
                pathSegment(primeTokenPathV2)
                post(request)
            }

            return AuthorizedHttpCall(
                platformAuthorizer,
                client,
                requestType,
                responseType,
                httpCall
            ).awaitPlatformResult()
                .resolveServiceSingleDataResult()
        }

        suspend fun getGeoLocation(
            endPointURL: String,
            platformAuthorizer: PlatformAuthorizer?,
            queryParameters: Map<String, String>?
        ): Result<GeoLocation, Error> {

            val client = _PlatormCoreInternals.platformHttpClient
            // The lookup sends no body, so Unit stands for the request type.
            val requestType: Type = Unit::class.java
            val responseType: Type = Types.newParameterizedType(
                SingleDataResponse::class.java,
                GeoLocation::class.java
            )!!
            val httpCall = client.callWith<Unit, SingleDataResponse<GeoLocation>>(
                requestType,
                responseType
            ) {
                url(endPointURL)
                pathSegment(geoPath)
                // A null map adds no query parameters; a non-null map, even an empty one, is
                // handed to the builder.
                queryParameters?.let { queryParameters(it) }
                get()
            }

            return AuthorizedHttpCall(
                platformAuthorizer,
                client,
                requestType,
                responseType,
                httpCall
            ).awaitPlatformResult()
                .resolveServiceSingleDataResult()
        }

        suspend fun getAmazonPublisherServicesBids(
            endPointURL: String,
            request: APSBidRequest
        ): Result<Map<String, String>, HttpClientException> {

            // This builds a fresh client on every call, with 15-second connect, read and write
            // timeouts and the user agent from the bid request's device; the shared platform
            // client is not used.
            val client = FoundationFactory.defaultPlatformFactory()
                .httpClientBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .userAgent(request.device.userAgent)
                .build()

            val httpCall = client.callWith<APSBidRequest, APSBidResponse> {
                url(endPointURL)
                header("Accept", "application/json")
                post(request)
            }

            httpCall.awaitResult()
                .let {
                    when (it) {
                        is Result.Failure -> {
                            // The HttpClientException is kept but rewrapped, because the success
                            // type changes from APSBidResponse to Map.
                            return Result.Failure(it.value)
                        }
                        is Result.Success -> {
                            val params = mutableMapOf<String, String>()
                            val response = it.value

                            // Lists are joined with commas and no spaces, so regions ["a", "b"]
                            // become "a,b" and an empty list gives "". A success therefore always
                            // holds all three keys.
                            params["amznregion"] = response.extension.regions.joinToString(",")
                            params["amznbrmId"] = response.extension.brmIDs.joinToString(",")
                            val slots = mutableListOf<String>()
                            // Slots from every bid of every seat bid are gathered in order with
                            // duplicates kept, so bids with [x] and [y, x] give "x,y,x".
                            response.seatBids.forEach {
                                it.bids.forEach {
                                    slots.addAll(it.bidExtension.targeting.slots)
                                }
                            }
                            params["amznslots"] = slots.joinToString(",")

                            return Result.Success(params)
                        }
                    }
                }
        }


    }
}
