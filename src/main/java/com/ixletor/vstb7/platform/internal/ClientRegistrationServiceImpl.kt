/*
 * Registers a device by POSTing its client id, plus the proxy's id when a proxy is given, to the
 * registration endpoint with the "device/app/register" path segment. The request goes through
 * AuthorizedHttpCall, so it is sent only after platform and user authorization succeed and their
 * headers are added. The response is awaited and unwrapped into a Result holding a
 * ClientRegistrationToken or an Error.
 */
package com.ixletor.vstb7.platform.internal

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.platform.ClientRegistrationService
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.PlatformClient
import com.ixletor.vstb7.platform.awaitPlatformResult
import com.ixletor.vstb7.platform.internal.model.DeviceRegistrationRequest
import com.ixletor.vstb7.platform.model.ClientRegistrationToken
import com.ixletor.vstb7.platform.model.SingleDataResponse
import com.ixletor.vstb7.platform.resolveServiceSingleDataResult
import com.squareup.moshi.Types

import java.lang.reflect.Type

internal class ClientRegistrationServiceImpl(
        private val deviceRegistrationEndpoint: String,
        private val platformAuthorizer: PlatformAuthorizer
) : ClientRegistrationService {

    override suspend fun registerClient(
            platformClient: PlatformClient,
            platformProxyClient: PlatformClient?): Result<ClientRegistrationToken, Error> {

        // A null platformProxyClient gives a null proxyDeviceID.
        val request = DeviceRegistrationRequest(
                deviceID = platformClient.id,
                proxyDeviceID = platformProxyClient?.id)

        val platformHttpClient = platformHttpClient
        val requestType: Type = DeviceRegistrationRequest::class.java
        // A parameterized Type of SingleDataResponse<ClientRegistrationToken> is needed because a
        // plain class object would lose the generic argument when the response is deserialized.
        val responseType: Type = Types.newParameterizedType(
                SingleDataResponse::class.java,
                ClientRegistrationToken::class.java)
        // The same client and types go both to the wrapper and to the inner call, because the
        // wrapper rebuilds the call from these types and the inner call's request.
        return AuthorizedHttpCall(
                platformAuthorizer = platformAuthorizer,
                internalHttpClient = platformHttpClient,
                requestSerializationType = requestType,
                responseDeSerializationType = responseType,
                internalCall = platformHttpClient.callWith<DeviceRegistrationRequest, SingleDataResponse<ClientRegistrationToken>>(
                        requestType,
                        responseType) {
                    url(deviceRegistrationEndpoint)
                    pathSegment("device/app/register")
                    post(request)
                }
        ).awaitPlatformResult().resolveServiceSingleDataResult()
    }
}
