package tv.garrorel.app.data.repository

import javax.inject.Inject
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.data.local.config.IAuthToken
import tv.garrorel.app.data.local.config.IEvergentToken
import tv.garrorel.app.data.local.config.IProfile
import tv.garrorel.app.data.maper.Mapper
import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.ServiceApi
import tv.garrorel.app.network.model.Cd
import tv.garrorel.app.network.model.CreatedSearchQueryResponse
import tv.garrorel.app.network.model.Data
import tv.garrorel.app.network.model.RecentSearchResponse
import tv.garrorel.app.network.model.SearchQueryRequest
import tv.garrorel.app.network.model.upi.UPICodeRequest
import tv.garrorel.app.network.model.upi.UPICodeResponse
import tv.garrorel.app.network.model.upi.VodCatalogRequest
import tv.garrorel.app.network.model.upi.VodCatalogResponse
import tv.garrorel.app.network.model.upi.VodEntitlementResponse
import tv.garrorel.app.network.model.upi.VodEntitlementsRequest

class RepositoryImpl @Inject constructor(
    private val serviceApi: ServiceApi,
    private val catalogResponseDataToContainerDomainModelMapper: Mapper<Data, ContainerDomainModel>,
    private val iAuthToken: IAuthToken,
    private val iSystemPreferences: ISystemPreferences,
    private val iEvergentToken: IEvergentToken,
    private val contentDescriptionToResourceModelMapper: Mapper<Cd, ResourceDomainModel>,
    private val iProfile: IProfile,
) : Repository {

    override suspend fun getRecentSearchList(
        url: String,
        pageNumber: Int,
        pageSize: Int,
    ): RecentSearchResponse {
        // Kotlin renders a null access token as the text "null", so the header is still sent.
        val authToken = "Bearer ${iAuthToken.oAuthData?.accessToken}"
        val evergentToken = getEvergenXAccessToken().toString()
        return serviceApi.getRecentSearchList(url, pageNumber, pageSize,  authToken, evergentToken)
    }

    override suspend fun createSearchQuery(
        url: String,
        searchQueryRequest: SearchQueryRequest,
    ): CreatedSearchQueryResponse {
        val authToken = "Bearer ${iAuthToken.oAuthData?.accessToken}"
        val evergentToken = getEvergenXAccessToken().toString()
        return serviceApi.createSearchQuery(url, authToken, evergentToken, searchQueryRequest)
    }

    override suspend fun getActionContentList(
        url: String,
        page: Int,
        pageSize: Int,
        reg: String,
        acl: String,
        dt: String,
        client: String,
    ): Pair<Int?, List<ResourceDomainModel?>> {
        val boostParam = getBoostParams()
        val catalogApiResponse =
            serviceApi.getActionContentList(url, page, pageSize, reg, acl, dt, client, boostParam)
        // Null entries stay as null at the same index rather than being dropped, and a null data
        // list becomes empty.
        val data = catalogApiResponse.data?.map {
            it?.let { cd -> contentDescriptionToResourceModelMapper.map(cd) }
        } ?: listOf()
        // The first value is the header count, which may be null and need not equal the number of
        // mapped items.
        return Pair(catalogApiResponse.header?.count, data)
    }

    override suspend fun getContentList(
        url: String,
        reg: String,
        acl: String,
        dt: String,
        client: String,
    ): List<ContainerDomainModel> {
        // A missing data list yields an empty result, not an error.
        val data = serviceApi.getContentList(url, reg, acl, dt, client).data ?: listOf()
        return data.map {
            catalogResponseDataToContainerDomainModelMapper.map(it)
        }
    }

    /**
     * Each value is cleared both in memory and in preferences, so a later read from either source
     * finds nothing. Stored keys are overwritten with empty strings, not removed, so readers must
     * treat "" as absent.
     */
    override suspend fun clearUserData() {
        iEvergentToken.evergentTokenData = null
        iSystemPreferences.putData("ever_token", "")
        iSystemPreferences.putData("tvod_token", "")
        iEvergentToken.evergentRefreshTokenData = null
        iSystemPreferences.putData("ever_refresh_token", "")

        iEvergentToken.xauthorization = null
        iSystemPreferences.putData(
            "ever_token_x",
            ""
        )

        iProfile.accountProfileResponseMessage = null
        iSystemPreferences.putData("ProfileSelId", "")
        iSystemPreferences.putData("token_expiry_time", "")
        iSystemPreferences.putData("ev_token_expiry_token", "")
        iSystemPreferences.putData("USER_BU", "")
        iProfile.userSettingsModel = null

        // Cached entitlements are cleared last, after the tokens and profile are gone.
        clearCachedEntitlements()
    }

    override suspend fun getVodEntitlement(
        url: String,
        vodEntitlementsRequest: VodEntitlementsRequest
    ): VodEntitlementResponse {
        // These catalog and entitlement calls send only the Evergent token as the bearer. The
        // search calls instead pair the OAuth bearer with a separate Evergent header.
        val authToken = "Bearer ${getEvergenAccessToken()}"
        return serviceApi.getVodEntitlement(url, authToken, vodEntitlementsRequest)
    }

    override suspend fun getVodCatalog(
        url: String,
        vodEntitlementsRequest: VodCatalogRequest
    ): VodCatalogResponse {
        val authToken = "Bearer ${getEvergenAccessToken()}"
        return serviceApi.getVodCatalog(url, authToken, vodEntitlementsRequest)
    }


    override suspend fun getEvergenUPICode(
        url: String,
        uPICodeRequest: UPICodeRequest
    ): UPICodeResponse {
        val authToken = "Bearer ${getEvergenAccessToken()}"
        return serviceApi.evergenUPICodeRequest(url, authToken, uPICodeRequest)
    }

}
