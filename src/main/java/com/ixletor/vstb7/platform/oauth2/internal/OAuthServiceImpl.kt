/*
 * Both authorize forms build the same POST through tokenCall. The callback form enqueues it and
 * returns the call, and the suspending form waits on awaitResult. On failure, both turn the
 * HttpClientException into an Error of the same category with the same message, keeping the
 * exception, so the two forms report alike.
 */
package com.ixletor.vstb7.platform.oauth2.internal

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.http.Call
import com.ixletor.vstb7.http.FormRequestBody
import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.http.HttpClientException
import com.ixletor.vstb7.http.awaitResult
import com.ixletor.vstb7.http.callWith
import com.ixletor.vstb7.http.errorCategory
import com.ixletor.vstb7.platform.oauth2.OAuthService
import com.ixletor.vstb7.platform.oauth2.model.AuthorizationData

/**
 * OAuth 2 client-credentials grant: POSTs the form (grant_type, client_id, client_secret) to
 * [tokenEndPoint] and reads the JSON answer as [AuthorizationData]. A failed call becomes an error
 * of the HTTP exception's category.
 */
internal class OAuthServiceImpl(
    private val tokenEndPoint: String,
    private val httpClient: HttpClient = FoundationFactory.defaultPlatformHttpClient()
) : OAuthService {

    /**
     * The call is returned after it is enqueued, so the caller can keep it. callback.complete gets
     * exactly one of response or error, with the other null.
     */
    override fun authorize(id: String, secret: String, callback: Callback<AuthorizationData, Error>): Call<*, *> =
        tokenCall(id, secret).apply {
            enqueue(object : com.ixletor.vstb7.http.Callback<FormRequestBody, AuthorizationData> {
                override fun onResponse(call: Call<FormRequestBody, AuthorizationData>, response: AuthorizationData) =
                    callback.complete(response, null)

                override fun onFailure(call: Call<FormRequestBody, AuthorizationData>, exception: HttpClientException) =
                    callback.complete(null, exception.toError())
            })
        }

    /**
     * The success value passes through unchanged; only the failure side is converted to an Error.
     */
    override suspend fun authorize(id: String, secret: String): Result<AuthorizationData, Error> =
        when (val result = tokenCall(id, secret).awaitResult()) {
            is Result.Success -> Result.Success(result.value)
            is Result.Failure -> Result.Failure(result.value.toError())
        }

    private fun tokenCall(id: String, secret: String): Call<FormRequestBody, AuthorizationData> =
        httpClient.callWith {
            url(tokenEndPoint)
            // The three fields are sent in this order, and the id and secret go in as given.
            post(ClientCredentialsForm(listOf("grant_type" to "client_credentials", "client_id" to id, "client_secret" to secret)))
        }

    private fun HttpClientException.toError(): Error = Error(errorCategory(), message, exception = this)

    /**
     * A form over a fixed list where field i is fields[i]. No field is marked as already encoded,
     * so encoding is left to whatever builds the body from it.
     */
    private class ClientCredentialsForm(private val fields: List<Pair<String, String>>) : FormRequestBody {
        override val count: Int get() = fields.size
        override fun formFieldEntryAt(index: Int): Pair<String, String> = fields[index]
        override fun isFormFieldEncoded(index: Int): Boolean = false
    }
}
