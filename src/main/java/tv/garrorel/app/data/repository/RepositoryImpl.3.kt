package tv.garrorel.app.data.repository

import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.data.local.config.IAuthToken
import tv.garrorel.app.data.local.config.IConfigData
import tv.garrorel.app.data.local.config.IEvergentToken
import tv.garrorel.app.data.local.config.ILanguageData
import tv.garrorel.app.data.local.config.ILocalizedMessages
import tv.garrorel.app.data.local.config.ILocationData
import tv.garrorel.app.data.maper.ContainerMapper
import tv.garrorel.app.data.maper.Mapper
import tv.garrorel.app.domain.model.DeviceActivationCodeModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.ServiceApi
import tv.garrorel.app.network.model.AuthTokenResponse
import tv.garrorel.app.network.model.DeviceActivationCodeRequest
import tv.garrorel.app.network.model.DeviceActivationCodeResponse
import tv.garrorel.app.network.model.EpisodeResponse
import tv.garrorel.app.network.model.EvergenTokenRefreshRequest
import tv.garrorel.app.network.model.GeoLocationResponse
import tv.garrorel.app.network.model.RecommendTilesResponse

class RepositoryImpl(
    private val serviceApi: ServiceApi,
    private val episodeResponseDataToSeasonEpisodeModelMapper: ContainerMapper<EpisodeResponse.Data, SeasonsModel.Season.Episode>,
    private val fillContainersMapper: Mapper<RecommendTilesResponse, ArrayList<ResourceDomainModel>>,
    private val configData: IConfigData,
    private val locationData: ILocationData,
    private val iAuthToken: IAuthToken,
    private val iLanguage: ILanguageData,
    private val iSystemPreferences: ISystemPreferences,
    private val iLocalizedMessages: ILocalizedMessages,
    private val deviceActivationCodeResponseMapper: Mapper<DeviceActivationCodeResponse, DeviceActivationCodeModel>,
    private val iEvergentToken: IEvergentToken
) : Repository {

    override suspend fun getPaginatedEpisodes(
        url: String,
        seasonId: String,
        pageNumber: Int,
        pageSize: Int,
        reg: String,
        acl: String,
        dt: String,
        client: String,
        pt: String
    ): Pair<Int?, List<SeasonsModel.Season.Episode>> {
        val episodeResponse = serviceApi.getEpisodes(url, seasonId, pageNumber, pageSize, reg, acl, dt, client)
        val count = episodeResponse.header?.count
        // Null entries are dropped before mapping, and a missing data array yields an empty list.
        // The count comes from the header and stays null when the header has none.
        val mappedList = episodeResponse.data?.filterNotNull()?.map {
            episodeResponseDataToSeasonEpisodeModelMapper.map(it)
        } ?: listOf()
        return count to mappedList
    }

    // Returns null when no OAuth access token is available.
    override suspend fun geoLocation(
        url: String,
        client: String,
        device: String,
        location: String,
        lookup: String
    ): GeoLocationResponse? {
        // Without a stored access token no request is made and the cached location stays
        // unchanged.
        return iAuthToken.getOAuthData()?.let {
            it.accessToken?.let { token ->
                serviceApi.geoLocation(url, client, device, location, lookup, "Bearer $token")
            }
        }?.also {
            locationData.setLocationData(it)
        }
    }

    override suspend fun oauth(
        url: String,
        grantType: String,
        clientId: String,
        clientSecret: String,
        audience: String
    ): AuthTokenResponse {
        return serviceApi.oauth(url, grantType, clientId, clientSecret, audience)
            .also {
                iAuthToken.setAuthToken(it)
                // The expiry is stored as a decimal string of the current epoch milliseconds plus
                // expiresIn. For example, 1000000 + 3600 is stored as "1003600".
                iSystemPreferences.putData("token_expiry_time", "${System.currentTimeMillis() + it.expiresIn}")
            }
    }

    override suspend fun getRecommendTiles(
        url: String,
        query: String
    ): ArrayList<ResourceDomainModel> {
        return serviceApi.getRecommendTiles(url, query).let { fillContainersMapper.map(it) }
    }

    override suspend fun getContentLanguage(): String? {
        // The value is read from memory first, then from preferences. A preference hit is copied
        // back into memory so later reads skip preferences. The key "language" holds the content
        // language and must match setContentLanguage.
        return iLanguage.getContentLanguage() ?: iSystemPreferences.getValue("language")
            ?.also { iLanguage.setContentLanguage(it) }
    }

    override suspend fun getViewingLanguage(): String? {
        // The key "content" holds the viewing language and must match setViewingLanguage.
        return iLanguage.getViewingLanguage() ?: iSystemPreferences.getValue("content")
            ?.also {
                iLanguage.setViewingLanguage(it)
            }
    }

    override suspend fun setContentLanguage(lang: String) {
        iSystemPreferences.putData("language", lang)
        iLanguage.setContentLanguage(lang)
    }

    override suspend fun setViewingLanguage(lang: String) {
        iSystemPreferences.putData("content", lang)
        iLanguage.setViewingLanguage(lang)
    }

    override suspend fun getLocalizedMessages(key: String): String {
        // A missing key gives an empty string.
        return iLocalizedMessages.getLocalizedMessages()[key]?.toString() ?: ""
    }

    /**
     * This is the same lookup as getLocalizedMessages, but callable outside a coroutine.
     */
    override fun getLocalizedAsyncMessages(key: String): String {
        return iLocalizedMessages.getLocalizedMessages()[key]?.toString() ?: ""
    }

    override suspend fun getRegion(): String {
        // With no cached geolocation, both region and group default to "ph".
        return locationData.getGeoLocationResponse()?.data?.country ?: "ph"
    }

    override suspend fun getGroup(): String {
        return locationData.getGeoLocationResponse()?.data?.group ?: "ph"
    }

    override suspend fun getCity(): String {
        return locationData.getGeoLocationResponse()?.data?.city ?: ""
    }

    override suspend fun getSystemConfigurationParamUse(key: String): String {
        // A missing key or null value becomes the text "null", not an empty string.
        return configData.getData()
            .get(key)?.value.toString()
    }

    override suspend fun requestDeviceActivationCode(
        url: String,
        deviceActivationCodeRequest: DeviceActivationCodeRequest
    ): DeviceActivationCodeModel {
        // Tokens are cached before the response is mapped. Each one is stored in memory and
        // preferences only when present, so an absent field leaves the earlier saved value in
        // place.
        return serviceApi.requestDeviceActivationCode(url, deviceActivationCodeRequest).apply {
            generateDeviceActivationCodeResponseMessage?.accessToken?.let {
                iEvergentToken.setEvergentTokenData(it)
                iSystemPreferences.putData("ever_token", it)
            }
            generateDeviceActivationCodeResponseMessage?.refreshToken?.let {
                iEvergentToken.setEvergentRefreshTokenData(it)
                iSystemPreferences.putData("ever_refresh_token", it)
            }
            generateDeviceActivationCodeResponseMessage?.channelPartnerID?.let {
                iSystemPreferences.putData("USER_BU", it)
            }
        }.let {
            deviceActivationCodeResponseMapper.map(it)
        }
    }

    override suspend fun getEvergenRefreshToken(): String? {
        return iEvergentToken.getRefreshToken() ?: iSystemPreferences.getValue("ever_refresh_token")
            ?.also {
                iEvergentToken.setEvergentRefreshTokenData(it)
            }
    }

    override suspend fun getEvergenAccessToken(): String? {
        return iEvergentToken.getAccessToken() ?: iSystemPreferences.getValue("ever_token")
            ?.also {
                iEvergentToken.setEvergentTokenData(it)
            }
    }

    override suspend fun getEvergenXAccessToken(): String? {
        return iEvergentToken.getXAuthorization() ?: iSystemPreferences.getValue("ever_token_x")
            ?.also {
                iEvergentToken.setXauthorization(it)
            }
    }

    override suspend fun evergenTokenRefresh(
        url: String,
        evergenTokenRefreshRequest: EvergenTokenRefreshRequest
    ): Boolean {
        return serviceApi.evergenTokenRefresh(url, evergenTokenRefreshRequest).let {
            val refreshTokenResponseMessage = it.refreshTokenResponseMessage
            // Both in-memory tokens are overwritten even when the response carries null. Neither
            // is written to preferences here, so a restart falls back to the values saved at
            // activation.
            iEvergentToken.setEvergentTokenData(refreshTokenResponseMessage?.accessToken)
            iEvergentToken.setEvergentRefreshTokenData(refreshTokenResponseMessage?.refreshToken)
            // The result is true only when a non-empty access token came back. A missing or empty
            // token gives false.
            refreshTokenResponseMessage?.accessToken?.isNotEmpty() == true
        }
    }
}
