/*
 * Gets the VOD entitlement for a logged-in user and caches it in system preferences. execute
 * collects the login-state flow. For each emitted value it either records a not-logged-in error or
 * builds a request from saved configuration parameters. It then gets the entitlement from the
 * repository or, unless a refresh is forced, from the cached JSON that getFromLocal reads. A
 * successful result also stores its tvod token and is written back to the cache through
 * putInLocalPref.
 */
package tv.garrorel.app.domain.usecase

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineDispatcher
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.upi.VodEntitlementResponse
import tv.garrorel.app.network.model.upi.VodEntitlementsRequest

class GeVodEntitlementUseCaseImplement constructor(
    private val hasEvergenAccessTokenUseCase: HasEvergenAccessTokenUseCase,
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    private val iSystemPreferences: ISystemPreferences
) : GeVodEntitlementUseCase {
    override suspend fun execute(refreshAccountFromServer: Boolean)
            : NetworkResult<VodEntitlementResponse> {

        // Stays LoadingState only if the login flow completes without emitting; otherwise each
        // emission overwrites it, so the returned value reflects the last one.
        var result: NetworkResult<VodEntitlementResponse> = NetworkResult.LoadingState
        val isLoggedInFlow = hasEvergenAccessTokenUseCase.execute()
        isLoggedInFlow.collect { isLoggedIn ->
            run {
                if (!isLoggedIn) {
                    result = NetworkResult.Error("Not logged In")
                } else {
                    // The method name is appended directly to the saved UmsURL value with no
                    // separator added.
                    val url = getSavedSystemConfigurationParamUseCase.execute("UmsURL") +
                            "getVODEntitlements"
                    val partnerId = getSavedSystemConfigurationParamUseCase.execute("umsApiUser")
                    val channelPartnerId =
                        getSavedSystemConfigurationParamUseCase.execute("channelPartnerID")
                    val contentPararamMessage =
                        VodEntitlementsRequest.VodEntitlementsRequestMessage(
                            "YOUR_EVERGEN_API_PASSWORD",
                            partnerId, channelPartnerId
                        )
                    val request = VodEntitlementsRequest(contentPararamMessage)
                    // Exceptions from the repository or from parsing the cache are caught here and
                    // become an Error result below instead of leaving execute.
                    val response = kotlin.runCatching {

                        if (refreshAccountFromServer) {
                            repository.getVodEntitlement(url, request)
                        } else {
                            // A cache hit skips the network call; a missing cache falls back to
                            // the repository.
                            getFromLocal() ?: repository.getVodEntitlement(url, request)
                        }
                    }
                    if (response.isSuccess) {
                        val entitlemData = response.getOrThrow()
                        // Stores an empty string when the response message or its token is null.
                        iSystemPreferences.putData(
                            "tvod_token",
                            entitlemData.vodEntitlementResponseMessage?.tvodToken ?: ""
                        )
                        result = NetworkResult.Success(entitlemData)
                        putInLocalPref(entitlemData)
                    }

                    response.exceptionOrNull()?.let {
                        result = NetworkResult.Error(it.message ?: "Something went wrong")
                    }
                }

            }
        }
        return result
    }

    /**
     * Serializes the whole response to JSON under the vod_entitlement key.
     */
    private fun putInLocalPref(vodEntitlementResponse: VodEntitlementResponse) {
        iSystemPreferences.putData(
            "vod_entitlement", Gson().toJson(vodEntitlementResponse)
        )
    }

    private fun getFromLocal(): VodEntitlementResponse? {
        // Restore the cached entitlement from its stored JSON
        val jsonData = iSystemPreferences.getValue("vod_entitlement")
        // A missing stored value yields null, which makes the caller fetch from the repository.
        val vodEntitlementResponse = if (jsonData != null) {
            Gson().fromJson<VodEntitlementResponse>(
                jsonData, object : TypeToken<VodEntitlementResponse>() {}.type
            )
        } else {
            null
        }
        return vodEntitlementResponse
    }
}
