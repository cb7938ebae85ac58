/*
 * Creates and deletes a stream record for a platform client on the stream concurrency endpoint,
 * sending the client id as a ClientID body each time. Both methods build the raw request on the
 * shared streamConcurrencyHttpClient and wrap it in an AuthorizedHttpCall with the injected
 * authorizer. They then suspend until the response arrives and turn it into Result<Unit, Error>.
 * Any Exception thrown along the way is logged and returned as a Failure, so neither method throws
 * an Exception to its caller.
 */
package com.ixletor.vstb7.streamconcurrency.internal

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.http.Call
import com.ixletor.vstb7.platform.awaitPlatformResult
import com.ixletor.vstb7.platform.resolveServiceNoDataResult
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.PlatformClient
import com.ixletor.vstb7.platform.internal.AuthorizedHttpCall
import com.ixletor.vstb7.platform.model.NoDataResponse
import com.ixletor.vstb7.streamconcurrency.StreamConcurrencyService

internal class StreamConcurrencyServiceImpl(
  private val streamConcurrencyEndPointURL: String,
  private val platformAuthorizer: PlatformAuthorizer
) : StreamConcurrencyService {

  override suspend fun putStream(
    client: PlatformClient,
    heartbeatToken: String?
  ): Result<Unit, Error> = try {
    // The X-Heartbeat header is sent only when a token is given. With a null token the map stays
    // empty and the request carries no such header.
    val heartbeatHeaders = mutableMapOf<String, String>()
    heartbeatToken?.let {
      heartbeatHeaders["X-Heartbeat"] = it
    }

    val call: Call<ClientID, NoDataResponse> = AuthorizedHttpCall(
        platformAuthorizer = platformAuthorizer,
        internalHttpClient = streamConcurrencyHttpClient,
        requestSerializationType = ClientID::class.java,
        responseDeSerializationType = NoDataResponse::class.java,
        internalCall = streamConcurrencyHttpClient.callWith(ClientID::class.java,
            NoDataResponse::class.java) {
          url(streamConcurrencyEndPointURL)
          pathSegment("user/stream/create")
          headers(heartbeatHeaders)
          put(ClientID(id = client.id))
        })

    val callResult = call.awaitPlatformResult()
    // This resolved result is the value of the try expression, so a server answer is returned as
    // is and only thrown exceptions reach the catch.
    callResult.resolveServiceNoDataResult()
  } catch (exception: Exception) {
    logger.error { "$exception" }
    Result.Failure(convertExceptionToPlatformError(t = exception))
  }

  override suspend fun deleteStream(client: PlatformClient): Result<Unit, Error> = try {
    val call: Call<ClientID, NoDataResponse> = AuthorizedHttpCall(
        platformAuthorizer = platformAuthorizer,
        internalHttpClient = streamConcurrencyHttpClient,
        requestSerializationType = ClientID::class.java,
        responseDeSerializationType = NoDataResponse::class.java,
        internalCall = streamConcurrencyHttpClient.callWith(ClientID::class.java,
            NoDataResponse::class.java) {
          url(streamConcurrencyEndPointURL)
          // The client id is carried in the path, and the body names the device as the create call does.
          pathSegment("user/stream/delete/${client.id}")
          delete(ClientID(id = client.id))
        })

    val callResult = call.awaitPlatformResult()
    callResult.resolveServiceNoDataResult()
  } catch (exception: Exception) {
    logger.error { "$exception" }
    Result.Failure(convertExceptionToPlatformError(t = exception))
  }
}
