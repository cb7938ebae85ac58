package tv.garrorel.app.data.repository

import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.data.local.config.IAuthToken
import tv.garrorel.app.data.local.config.IEvergenContactResponse
import tv.garrorel.app.data.local.config.IEvergentToken
import tv.garrorel.app.data.local.config.IProfile
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.ServiceApi
import tv.garrorel.app.network.model.EvergenAccountProfileRequest
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetContactRequest
import tv.garrorel.app.network.model.EvergenGetContactResponse
import tv.garrorel.app.network.model.EvergenGetEntitlementsRequest
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.network.model.EvergenRefreshCignalLinkedAccounts
import tv.garrorel.app.network.model.EvergentRefreshCignalLinkedAccountResponse
import tv.garrorel.app.network.model.UserSettingsModel

class RepositoryImpl constructor(
    private val serviceApi: ServiceApi,
    private val iAuthToken: IAuthToken,
    private val iSystemPreferences: ISystemPreferences,
    private val iEvergentToken: IEvergentToken,
    private val iEvergenContactResponse: IEvergenContactResponse,
    private val iProfile: IProfile
) : Repository {

    override suspend fun requestEvergenAccountProfile(
        url: String,
        evergenAccountProfileRequest: EvergenAccountProfileRequest
    ): EvergenAccountProfileResponse.GetAccountProfileResponseMessage? {
        val response =
            serviceApi.evergenAccountProfile(
                url,
                "Bearer ${getEvergenAccessToken()}",
                evergenAccountProfileRequest
            )

        val accountProfile = response.getAccountProfileResponseMessage
        // Only a response code of 1 is cached
        if (accountProfile?.responseCode?.toIntOrNull() == 1) {
            iProfile.setAccountProfileResponseMessage(accountProfile)
        }

        return accountProfile
    }

    override suspend fun getEvergenAccountProfile(): EvergenAccountProfileResponse.GetAccountProfileResponseMessage?{
        return iProfile.getAccountProfileResponseMessage()
    }

    override suspend fun getUserPreference(): UserSettingsModel? {
        return iProfile.getUserSettingsModel()
    }

    override suspend fun resetEvergenAccountProfile() {
        iProfile.setAccountProfileResponseMessage(null)
    }

    override suspend fun getUserPreferences(
        url: String,
        reg: String,
        acl: String,
        dt: String,
        client: String,
        type: String
    ): UserSettingsModel? {
        // This call is authorised with the OAuth access token, unlike the other calls here.
        val response =
            serviceApi.getUserPreferences(
                url,
                "Bearer ${iAuthToken.getOAuthData()?.accessToken}",
                getEvergenXAccessToken().toString(), reg, acl, dt, client, type
            )
        // The cache is overwritten on every call, so a null response also clears it.
        iProfile.setUserSettingsModel(response)
        return response
    }

    override suspend fun evergenGetContact(
        url: String,
        evergenGetContactRequest: EvergenGetContactRequest
    ): EvergenGetContactResponse? {
        val response = serviceApi.evergenGetContact(
            url,
            "Bearer ${getEvergenAccessToken()}",
            evergenGetContactRequest
        )

        // Overwritten on every call, a null response included.
        iEvergenContactResponse.setEvergenContactResponse(response)

        return response
    }

    override suspend fun getEvergenContact(): EvergenGetContactResponse? {
        return iEvergenContactResponse.getEvergenGetContactResponse()
    }

    override suspend fun getEntitlements(): EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage? {
        val response =
            iEvergentToken.getEntitlements()
        return response
    }

    /**
     * The entitlements and user settings are cleared together. The stored X-authorization token is
     * left as it is.
     */
    override suspend fun clearCachedEntitlements() {
        iEvergentToken.setEntitlements(null)
        iProfile.setUserSettingsModel(null)
    }

    override suspend fun evergenGetEntitlements(
        url: String,
        evergenGetEntitlementsRequest: EvergenGetEntitlementsRequest
    ): EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage? {
        val response = serviceApi.evergenGetEntitlements(
            url,
            "Bearer ${getEvergenAccessToken()}",
            evergenGetEntitlementsRequest
        )
        val responseValue = response.getEntitlementsResponseMessage

        // A null message leaves the previously cached entitlements and token in place.
        responseValue?.let {
            iEvergentToken.setEntitlements(it)
            val ovatToken = it.ovatToken

            // Without an ovat token, the entitlements are still cached but the earlier
            // X-authorization token and its expiry are kept.
            ovatToken?.let { ovatToken ->
                iEvergentToken.setXauthorization(ovatToken)
                // The same token is kept in both the token store and system preferences, so they
                // must be written together.
                iSystemPreferences.putData("ever_token_x", ovatToken)
                // The expiry is stored in its string form, so readers of this key must parse it
                // back.
                iSystemPreferences.putData("ev_token_expiry_token", it.ovatTokenExpiry.toString())
            }
        }

        return responseValue
    }

    override suspend fun refreshCignalLinkedAccts(
        url: String,
        refreshCignalLinkedAccounts: EvergenRefreshCignalLinkedAccounts
    ): EvergentRefreshCignalLinkedAccountResponse.RefreshCignalLinkedAcctsResponseMessage? {
        // This response is returned without being cached.
        return serviceApi.refreshCignalLinkedAccts(
            url, "Bearer ${getEvergenAccessToken()}", refreshCignalLinkedAccounts
        ).refreshCignalLinkedAccountResponse
    }
}
