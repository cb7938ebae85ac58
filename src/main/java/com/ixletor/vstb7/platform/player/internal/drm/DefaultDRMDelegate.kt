/*
 * Supplies DRM license request headers and fetches decryption keys by posting the key request
 * data, with a bearer token, to the request's license URL. onKeyResponseRequired checks the URL
 * and hands off to fetchDRMKeys. fetchDRMKeys gets a token through getAuthorizationToken and makes
 * the HTTP call. When the call fails, it may start refreshLicense, which gets a new license URL
 * from the content authorizer and calls fetchDRMKeys again. The instance-wide currentCount field
 * limits how many refreshes one chain of fetches may make, and every call on the instance shares
 * it.
 */
package com.ixletor.vstb7.platform.player.internal.drm

import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.error.ErrorUtils
import com.ixletor.vstb7.error.ExceptionalError
import com.ixletor.vstb7.http.CallInterruptedException
import com.ixletor.vstb7.http.awaitResult
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.platform.ContentAuthorizer
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.model.LicenseRefreshAsset
import com.ixletor.vstb7.platform.player.internal.defaultPlatformPlayerLogger
import com.ixletor.vstb7.platform.player.internal.httpClient
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.drm.DRMKeyRequest
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

public class DefaultDRMDelegate internal constructor(
    private val logger: Logger = defaultPlatformPlayerLogger,
    private val contentAuthorizer: ContentAuthorizer?,
    private val licenseRefreshAsset: LicenseRefreshAsset?
) : DRMDelegate {
    /**
     * Number of license refreshes started since the last reported outcome. It is set back to 0 on
     * success and when a failure is passed to the callback, so the next request gets the full
     * refresh allowance.
     */
    private var currentCount = 0

    public companion object {
        private const val AUTHORIZATION_CALL_FAILURE_MSG = "Authorization call failed"

        /**
         * Joined to the token with one space in toBearerAuthorizationHeader, so the token "abc"
         * becomes the header value "Bearer abc".
         */
        private const val HTTP_HEADER_BEARER_AUTH_PREFIX = "Bearer"
    }

    /**
     * Looks up the token on the IO dispatcher in a new scope and waits for it. Exceptions from
     * getAuthorizationToken, such as a missing authorizer or a failed authorization, reach the
     * caller through await. The result holds a single Authorization entry.
     */
    override suspend fun getDRMLicenseHeaders(): Map<String, String> =
        CoroutineScope(Dispatchers.IO).async(Dispatchers.IO) {
            val authorizationToken = getAuthorizationToken()
            val bearerAuthorizationHeader = toBearerAuthorizationHeader(authorizationToken)
            mapOf("Authorization" to bearerAuthorizationHeader)
        }.await()

    /**
     * Contract to obtain the decryption keys from an DRM license server.
     *
     * @param assetURL Asset for which decryption keys are required.
     * @param request Decryption keys access data.
     * @param callback Decryption keys callback, to asynchronously provide the asset access result.
     */
    override fun onKeyResponseRequired(
        assetURL: String,
        request: DRMKeyRequest,
        callback: Callback<ByteArray, Error>,
    ) {
        logger.trace { "Drm Keys fetch enter" }
        val drmLicenseUrl = request.defaultLicenseURL
        // An empty license URL is reported at once with the same error code that fetchDRMKeys
        // uses, and no coroutine is started.
        if (drmLicenseUrl.isNotEmpty()) {
            fetchDRMKeys(request, callback)
        } else {
            callback.complete(
                null,
                ErrorUtils.Error(
                    66053,
                    "Drm Keys fetch failed",
                    "DRMKeyRequest default license URL is invalid (empty string)"
                )
            )
        }
    }

    internal fun fetchDRMKeys(
        request: DRMKeyRequest,
        callback: Callback<ByteArray, Error>) {

        // Only IllegalArgumentException is turned into a callback failure here. requireNotNull
        // throws it in getAuthorizationToken when there is no PlatformAuthorizer instance.
        val exceptionHandler = object : CoroutineExceptionHandler,
            AbstractCoroutineContextElement(CoroutineExceptionHandler) {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                if (exception is IllegalArgumentException) {
                    logger.trace { exception.message.toString() }
                    callback.complete(
                        null, ErrorUtils.Error(
                            66053, "Drm Keys fetch failed",
                            exception.message
                        )
                    )
                }
            }
        }

        // Each fetch gets a new scope whose context holds only the exception handler, and the work
        // runs on the IO dispatcher.
        CoroutineScope(exceptionHandler).launch(Dispatchers.IO) {
            // The token is fetched again on every attempt, so a fetch after a refresh also gets a
            // current token.
            val authorizationToken = getAuthorizationToken()
            // Sends the raw key request bytes as the POST body and reads the response body as the
            // license bytes.
            val call = httpClient.callWith(ByteArray::class, ByteArray::class) {
                url(request.defaultLicenseURL)
                header(
                    "Authorization",
                    toBearerAuthorizationHeader(authorizationToken)
                )
                post(request.data)
            }
            val result = call.awaitResult()
            logger.trace { "fetching DRM keys" }
            when (result) {
                is Result.Success -> {
                    // Resets the counter before completing, so a later failure in an unrelated
                    // request can refresh again.
                    currentCount = 0
                    callback.complete(result.value, null)
                    logger.trace { "Drm Keys fetch success" }
                }
                is Result.Failure -> {
                    logger.trace { "Drm Licence Failure: ${result.value}" }
                    // Without a configured retry count the license is refreshed once.
                    if (licenseRefreshAsset!=null && currentCount < (licenseRefreshAsset.drmLicenseRetryCount?: 1)) {
                        logger.trace { "refreshing license" }
                        contentAuthorizer?.let{
                            refreshLicense(it,licenseRefreshAsset, request, callback)
                            }?: run {
                            logger.error { "unable to refresh license due to missing content authorizer " }
                            }
                        // refreshLicense only launches a coroutine, so this increment runs right
                        // after the launch and before the refreshed fetch reaches the limit check.
                        currentCount++
                    } else {
                        currentCount = 0
                        callback.complete(
                            null, ErrorUtils.Error(
                                66053,
                                "Drm Keys fetch failed",
                                result.value
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs on IO. A null singleton raises IllegalArgumentException with the given message, and a
     * failed ensureAuthorization result is turned into an exception by extractResultOrFail.
     */
    private suspend fun getAuthorizationToken(): String = withContext(Dispatchers.IO) {
        val platformAuthorizer = requireNotNull(PlatformAuthorizer.getInstance()) {
            "PlatformAuthorizer instance is required"
        }
        val result = platformAuthorizer.ensureAuthorization()
        val authData = result.extractResultOrFail()
        authData.accessToken
    }

    /**
     * Turns a failure into a thrown CallInterruptedException. For an ExceptionalError, its wrapped
     * exception is passed on as the cause. Any other Error is attached as errorfulCause.
     */
    private fun <T> com.ixletor.vstb7.async.Result<out T, out Error>.extractResultOrFail(): T =
        when (this) {
            is Result.Success -> this.value
            is Result.Failure -> {
                when (val exception = this.value) {
                    is ExceptionalError -> throw CallInterruptedException(
                        AUTHORIZATION_CALL_FAILURE_MSG,
                        exception.internalException, exception
                    )

                    else -> throw CallInterruptedException(
                        AUTHORIZATION_CALL_FAILURE_MSG, errorfulCause = exception
                    )
                }
            }
        }

    private fun toBearerAuthorizationHeader(token: String): String {
        return "$HTTP_HEADER_BEARER_AUTH_PREFIX $token"
    }
    private fun refreshLicense(
        contentAuthorizer: ContentAuthorizer,
        licenseRefreshAsset: LicenseRefreshAsset,
        request: DRMKeyRequest,
        callback: Callback<ByteArray, Error>):Unit{
        // This coroutine has no exception handler of its own. On success, the request is copied
        // with only the license URL replaced and passed back to fetchDRMKeys, which applies the
        // refresh limit again.
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            when (val licenseRefreshResult = contentAuthorizer.licenseRefresh(licenseRefreshAsset, mapOf())) {
                is Result.Success -> {
                    logger.trace { "obtained refreshed license" }
                    val refreshedLicenseRequest = request.copy(defaultLicenseURL = licenseRefreshResult.value.licenseUrl)
                    fetchDRMKeys(refreshedLicenseRequest,callback)
                }
                is Result.Failure -> {
                    logger.error { "failed to get refreshed license" }
                   // The message prefers the nested internal error's code and falls back to the
                   // top-level errorCode. For example, internalError null with errorCode 7 gives
                   // "Internal Error Code: 7".
                   callback.complete(
                        null, ErrorUtils.Error(
                            131589,
                            "Internal Error Code: ${licenseRefreshResult.value.internalError?.errorCode?:licenseRefreshResult.value.errorCode} Internal error message: ${licenseRefreshResult.value.errorMessage}",
                            "Got a failure response from licenseRefresh API",
                            licenseRefreshResult.value.internalError
                        )
                    )
                }
            }
        }
    }

}
