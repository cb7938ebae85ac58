/*
 * Implements the domain Repository by calling ServiceApi, converting responses with the injected
 * mappers, and caching results in in-memory holders for config, location, OAuth and Evergent
 * tokens, language, profile, menu, contact and localized messages, several of them backed by
 * ISystemPreferences. The language and Evergent token getters read memory first, then fall back to
 * preferences and copy the value back into memory. Call order matters: calls that send the OAuth
 * bearer need oauth to have run, Evergent calls use the access token saved by
 * requestDeviceActivationCode or evergenTokenRefresh, and X-token calls need
 * evergenGetEntitlements to have stored an ovat token. getStoreFront orders menu tabs using the
 * settings cached by getUserPreferences. clearUserData and a successful evergenLogout wipe stored
 * tokens and profile state.
 */
package tv.garrorel.app.data.repository

import com.newrelic.agent.android.instrumentation.LogInstrumentation
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.data.local.config.IAuthToken
import tv.garrorel.app.data.local.config.IConfigData
import tv.garrorel.app.data.local.config.IEvergenContactResponse
import tv.garrorel.app.data.local.config.IEvergentToken
import tv.garrorel.app.data.local.config.ILanguageData
import tv.garrorel.app.data.local.config.ILocalizedMessages
import tv.garrorel.app.data.local.config.ILocationData
import tv.garrorel.app.data.local.config.IMainMenuData
import tv.garrorel.app.data.local.config.IProfile
import tv.garrorel.app.data.local.config.MainMenuData
import tv.garrorel.app.data.local.config.MenuTab
import tv.garrorel.app.data.maper.ContainerMapper
import tv.garrorel.app.data.maper.MainMenuDataMapper
import tv.garrorel.app.data.maper.Mapper
import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.model.DeviceActivationCodeModel
import tv.garrorel.app.domain.model.MenuModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.ServiceApi
import tv.garrorel.app.network.model.AddProfileRequest
import tv.garrorel.app.network.model.AddProfileResponse
import tv.garrorel.app.network.model.AuthGWRequest
import tv.garrorel.app.network.model.AuthGWResponse
import tv.garrorel.app.network.model.AuthTokenResponse
import tv.garrorel.app.network.model.BookmarkListResponse
import tv.garrorel.app.network.model.BookmarkResponse
import tv.garrorel.app.network.model.Cd
import tv.garrorel.app.network.model.ConfigResponse
import tv.garrorel.app.network.model.CreatedSearchQueryResponse
import tv.garrorel.app.network.model.Data
import tv.garrorel.app.network.model.DeviceActivationCodeRequest
import tv.garrorel.app.network.model.DeviceActivationCodeResponse
import tv.garrorel.app.network.model.EpisodeResponse
import tv.garrorel.app.network.model.EvergenAccountProfileRequest
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetContactRequest
import tv.garrorel.app.network.model.EvergenGetContactResponse
import tv.garrorel.app.network.model.EvergenGetEntitlementsRequest
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.network.model.EvergenProductRequest
import tv.garrorel.app.network.model.EvergenProductsResponse
import tv.garrorel.app.network.model.EvergenRefreshCignalLinkedAccounts
import tv.garrorel.app.network.model.EvergenTokenRefreshRequest
import tv.garrorel.app.network.model.EvergentAddSubscriptionRequest
import tv.garrorel.app.network.model.EvergentAddSubscriptionResponse
import tv.garrorel.app.network.model.EvergentRefreshCignalLinkedAccountResponse
import tv.garrorel.app.network.model.FavoriteAddDeleteResponse
import tv.garrorel.app.network.model.FavoriteAddRequest
import tv.garrorel.app.network.model.FavoriteListResponse
import tv.garrorel.app.network.model.FavoriteResponse
import tv.garrorel.app.network.model.GeoLocationResponse
import tv.garrorel.app.network.model.LogOutUserResponse
import tv.garrorel.app.network.model.LogoutRequest
import tv.garrorel.app.network.model.MyLogNew
import tv.garrorel.app.network.model.MyLogObject
import tv.garrorel.app.network.model.RecentSearchResponse
import tv.garrorel.app.network.model.RecommendTilesResponse
import tv.garrorel.app.network.model.SearchQueryRequest
import tv.garrorel.app.network.model.SeasonsResponse
import tv.garrorel.app.network.model.StoreFrontData
import tv.garrorel.app.network.model.UpdateProfileRequest
import tv.garrorel.app.network.model.UpdateProfileResponse
import tv.garrorel.app.network.model.UserSettingsModel
import tv.garrorel.app.network.model.ValidateParentalControlPINRequest
import tv.garrorel.app.network.model.ValidateParentalControlPINResponse
import tv.garrorel.app.network.model.upi.PayTMQRPaymentLinkRequest
import tv.garrorel.app.network.model.upi.PayTMQRPaymentLinkResponse
import tv.garrorel.app.network.model.upi.TransactionStatusRequest
import tv.garrorel.app.network.model.upi.TransactionStatusResponse
import tv.garrorel.app.network.model.upi.UPICodeRequest
import tv.garrorel.app.network.model.upi.UPICodeResponse
import tv.garrorel.app.network.model.upi.VodCatalogRequest
import tv.garrorel.app.network.model.upi.VodCatalogResponse
import tv.garrorel.app.network.model.upi.VodEntitlementResponse
import tv.garrorel.app.network.model.upi.VodEntitlementsRequest

/**
 * Every dependency comes in through the constructor and the class declares no fields of its own,
 * so all cached state lives in the injected holders and in preferences.
 */
class RepositoryImpl constructor(
    private val serviceApi: ServiceApi,
    private val configurationResponseMapper: Mapper<in ConfigResponse, out Map<String, ConfigResponse.Datum.Attr>>,
    private val catalogResponseDataToContainerDomainModelMapper: Mapper<in Data, out ContainerDomainModel>,
    private val episodeResponseDataToSeasonEpisodeModelMapper: ContainerMapper<in EpisodeResponse.Data, out SeasonsModel.Season.Episode>,
    private val fillContainersMapper: Mapper<in RecommendTilesResponse, out ArrayList<ResourceDomainModel>>,
    private val configData: IConfigData,
    private val locationData: ILocationData,
    private val iAuthToken: IAuthToken,
    private val iLanguage: ILanguageData,
    private val iSystemPreferences: ISystemPreferences,
    private val iLocalizedMessages: ILocalizedMessages,
    private val deviceActivationCodeResponseMapper: Mapper<in DeviceActivationCodeResponse, out DeviceActivationCodeModel>,
    private val iEvergentToken: IEvergentToken,
    private val iMainMenuData: IMainMenuData,
    private val mainMenuDataMapper: MainMenuDataMapper,
    private val iEvergenContactResponse: IEvergenContactResponse,
    private val contentDescriptionToResourceModelMapper: Mapper<in Cd, out ResourceDomainModel>,
    private val iProfile: IProfile
) : Repository {
    /**
     * The mapped configuration is handed to configData before it is returned;
     * getSystemConfigurationParamUse reads its values from configData.
     */
    override suspend fun getConfiguration(device: String?, client: String?): Map<String, ConfigResponse.Datum.Attr> = configurationResponseMapper.map(serviceApi.getConfiguration(device, client)).also { configData.persistConfiguration(it) }

    /**
     * Only the first entry of data is used to build the menu. If data is empty, first() throws
     * NoSuchElementException, so nothing is saved or returned.
     */
    override suspend fun getStoreFront(url: String): StoreFrontData = serviceApi.getStoreFront(url).also { saveMenuItems(it.data.first(), iMainMenuData) }

    /**
     * Builds one MenuTab per storefront tab that has an id and a name in the viewing language,
     * reorders them by the cached user preferences, and stores them under the storefront id.
     */
    private suspend fun saveMenuItems(storeFront:Data,mainMenuData: IMainMenuData){
        val list = mutableListOf<MenuTab>()
        // The filter keeps only tabs with a non-null id and a non-null name in the viewing
        // language. This is what makes the `!!` operators below hold. getViewingLanguage is called
        // again for each tab, and its first call may read from preferences.
        storeFront.t.filter { data ->
            data.id != null && data.lon.find{
                // If the viewing language is null, only entries whose lang is also null match.
                it.lang == getViewingLanguage()
            }
                ?.n != null
        }
        .forEachIndexed{ _ , data ->
            list.add(
                MenuTab(
                    tid = data.id!!,
                    name = data.lon.find{
                        // This is the same lookup the filter already passed, so neither the entry
                        // nor its name can be null here.
                        it.lang == getViewingLanguage()
                    }!!.n!!,
                    alias = data.lon.find{
                        // The alias always comes from the English entry and is lowercased. It is
                        // null when the tab has no English name.
                        it.lang == "en"
                    }
                        ?.n?.lowercase(),
                    tag = data.tabTag)
            )
        }
        // getUserPreference returns the settings cached by getUserPreferences. If that has not
        // run, or clearCachedEntitlements has cleared it, the tabs keep the storefront's order.
        if (getUserPreference() != null) {
            getUserPreference()?.data?.data?.let { listOfUserPerefence ->
                if (listOfUserPerefence.isNotEmpty()) {
                    // Tabs whose tag matches a user preference are moved to just after the first tab
                    val correspondingTabs = mutableListOf<MenuTab>()
                    // The outer loop walks the preferences and the inner loop walks the tabs still
                    // in the list, so matched tabs are collected in preference order. A matched
                    // tab is removed at once, so a second preference with the same code finds
                    // nothing and no tab is added twice.
                    getUserPreference()?.data?.data?.forEach{ userPerf ->
                        val iterator = list.iterator()
                        while (iterator.hasNext()) {
                            val tab = iterator.next()
                            // The comparison trims and lowercases both sides. A tab with a null
                            // tag compares as an empty string. For example, a code of " Sports "
                            // matches a tag of "sports".
                            if (userPerf.lgc.trim().lowercase() == (tab.tag?.trim()?.lowercase() ?: "").lowercase()){
                                correspondingTabs.add(tab)
                                iterator.remove()
                            }
                        }
                    }
                    if (correspondingTabs.isNotEmpty()) {
                        // minOf keeps the first remaining tab in first place. If every tab
                        // matched, the list is empty and the tabs are inserted at 0. Example: tabs
                        // [Home, News, Sports, Kids] with preferences [kids, sports] collect
                        // [Kids, Sports], leave [Home, News], and end as [Home, Kids, Sports,
                        // News].
                        list.addAll(minOf(1, list.size),correspondingTabs)
                    }
                }
            }
        }
        // When the storefront id is null, mainMenuData is not assigned and any earlier menu stays
        // in place.
        storeFront.id?.let {
            mainMenuData.mainMenuData = MainMenuData(
                sfid = it,
                menuTabs = list
            )
        }
    }

    /**
     * The result is passed as the boost parameter of getCatalogResponse and getActionContentList.
     */
    private suspend fun getBoostParams():String{
        return  ""
    }

    override suspend fun getCatalogResponse(
        url: String,
        page: Int,
        pageSize:Int,
        policy_evaluate: Boolean,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): Pair<Int?,List<ContainerDomainModel>> {

        val response = serviceApi.getContainers(
            url = url,
            pageSize = pageSize,
            page = page,
            policy_evaluate = policy_evaluate,
            reg = reg,
            acl = acl,
            dt = dt,
            client = client,
            boost = getBoostParams(),
            )
        // Returns the header count, which is null when there is no header, together with the
        // mapped containers. Missing data gives an empty list, not null.
        return Pair(
            response.header?.count,
            response.data?.let { data ->
                data.map {
                    catalogResponseDataToContainerDomainModelMapper.map(it)
                }
            } ?: arrayListOf()
        )
    }
    /**
     * Reads the value written by setUserSubscription under the same key.
     */
    override suspend fun getUserSubscription():String?{
        return iSystemPreferences.getValue(
            "user_already_subscribed"
        )
    }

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
        // Same request as getEpisodes, but here null entries are dropped before mapping, and the
        // header count is returned for paging.
        val episodeResponse = serviceApi.getEpisodes(url, seasonId, pageNumber, pageSize, reg, acl, dt, client)
        val count = episodeResponse.header?.count
        val mappedList = episodeResponse.data?.filterNotNull()?.map {
            episodeResponseDataToSeasonEpisodeModelMapper.map(it)
        } ?: listOf()
        // The count and the list are paired with `to`. When the header is missing, the count is
        // null.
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
        // The network is called only when both oAuthData and its access token are non-null.
        // Otherwise the method returns null without a request, and the stored location is left as
        // it was.
        return iAuthToken.oAuthData?.let {
            it.accessToken?.let { token ->
                serviceApi.geoLocation(url, client, device, location, lookup, "Bearer $token")
            }
        }?.also {
            // The stored response is what getRegion, getGroup and getCity read.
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
        // The token response is returned unchanged once both side effects below have run.
        return serviceApi.oauth(url, grantType, clientId, clientSecret, audience)
            .also {
                // Other calls build their OAuth Bearer header from iAuthToken.oAuthData.
                iAuthToken.setAuthToken(it)
                // The expiry is stored as a decimal string of the current epoch milliseconds plus
                // expiresIn seconds in milliseconds. For example, 1000000 + 3600 is stored as "4600000".
                iSystemPreferences.putData("token_expiry_time", "${System.currentTimeMillis() + it.expiresIn * 1000L}")
            }
    }

    override suspend fun getRecommendTiles(
        url: String,
        query: String
    ): ArrayList<ResourceDomainModel> {
        // The mapper turns the whole tile response into an ArrayList of resources. No caching is
        // done.
        return serviceApi.getRecommendTiles(url, query).let { fillContainersMapper.map(it) }
    }

    override suspend fun getContentLanguage(): String? {
        // The content language is kept under the key "language", and the viewing language below is
        // kept under "content". These pairings match setContentLanguage and setViewingLanguage.
        return iLanguage.contentLanguage ?: iSystemPreferences.getValue("language")
            ?.also { iLanguage.setContentLanguage(it) }
    }

    /**
     * On a miss in memory, the value found in preferences is copied into iLanguage, so later calls
     * skip preferences.
     */
    override suspend fun getViewingLanguage(): String? {
        return iLanguage.viewingLanguage ?: iSystemPreferences.getValue("content")
            ?.also {
                iLanguage.setViewingLanguage(it)
            }
    }

    override suspend fun setContentLanguage(lang: String) {
        // The value is written to preferences as well as memory, so it survives a restart and is
        // found by the getter's fallback.
        iSystemPreferences.putData("language", lang)
        iLanguage.setContentLanguage(lang)
    }

    override suspend fun setViewingLanguage(lang: String) {
        // Same pattern for the viewing language under the key "content". saveMenuItems uses this
        // language to pick tab names.
        iSystemPreferences.putData("content", lang)
        iLanguage.setViewingLanguage(lang)
    }

    override suspend fun getLocalizedMessages(key: String): String {
        // A missing key returns an empty string. Present values are turned into text with
        // toString.
        return iLocalizedMessages.localizedMessages[key]?.toString() ?: ""
    }

    override fun getLocalizedAsyncMessages(key: String): String {
        // Same lookup as getLocalizedMessages, but not suspending, so callers outside a coroutine
        // can use it.
        return iLocalizedMessages.localizedMessages[key]?.toString() ?: ""
    }

    override suspend fun getRegion(): String {
        // Falls back to "ph" when geoLocation has stored no response or the country field is null.
        return locationData.geoLocationResponse?.data?.country ?: "ph"
    }

    override suspend fun getGroup(): String {
        // Uses the same fallback as getRegion, for the group field.
        return locationData.geoLocationResponse?.data?.group ?: "ph"
    }

    override suspend fun getCity(): String {
        // Falls back to an empty string when no location is stored or the city is null.
        return locationData.geoLocationResponse?.data?.city ?: ""
    }

    override suspend fun getSystemConfigurationParamUse(key: String): String {
        // toString is called on a nullable value. A missing key or a null value therefore returns
        // the text "null" instead of throwing.
        return configData.getData()
            .get(key)?.value.toString()
    }

    override suspend fun requestDeviceActivationCode(
        url: String,
        deviceActivationCodeRequest: DeviceActivationCodeRequest
    ): DeviceActivationCodeModel {
        // apply runs the token side effects on the raw response and keeps it as the receiver. The
        // following let then maps it to the domain model. Each value that is present is written to
        // memory and preferences. Absent values leave the earlier ones untouched.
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
                // The channel partner id is kept under USER_BU, which clearUserData resets.
                iSystemPreferences.putData("USER_BU", it)
            }
        }.let {
            deviceActivationCodeResponseMapper.map(it)
        }
    }

    override suspend fun getEvergenRefreshToken(): String? {
        // Memory is checked first, then preferences. After clearUserData the preference holds an
        // empty string, which is non-null, so it is returned and copied into memory.
        return iEvergentToken.refreshToken ?: iSystemPreferences.getValue("ever_refresh_token")
            ?.also {
                iEvergentToken.setEvergentRefreshTokenData(it)
            }
    }

    override suspend fun getEvergenAccessToken(): String? {
        // This access token is the Bearer for every Evergent call here except evergenGetProducts.
        return iEvergentToken.accessToken ?: iSystemPreferences.getValue("ever_token")
            ?.also {
                iEvergentToken.setEvergentTokenData(it)
            }
    }

    override suspend fun getEvergenXAccessToken(): String? {
        // The X token is the ovat token saved by evergenGetEntitlements. Bookmark, favourite,
        // preference and search-history calls send it.
        return iEvergentToken.xAuthorization ?: iSystemPreferences.getValue("ever_token_x")
            ?.also {
                iEvergentToken.setXauthorization(it)
            }
    }

    override suspend fun evergenTokenRefresh(
        url: String,
        evergenTokenRefreshRequest: EvergenTokenRefreshRequest
    ): Boolean {
        // Returns true only when the new access token is present and non-empty. It returns false
        // when the message or the token is missing.
        return serviceApi.evergenTokenRefresh(url, evergenTokenRefreshRequest).let {
            val refreshTokenResponseMessage = it.refreshTokenResponseMessage
            // Both in-memory tokens are overwritten even when the response carries null. Each
            // token that is present is also written to preferences, so a restart uses it.
            iEvergentToken.setEvergentTokenData(refreshTokenResponseMessage?.accessToken)
            iEvergentToken.setEvergentRefreshTokenData(refreshTokenResponseMessage?.refreshToken)
            refreshTokenResponseMessage?.accessToken?.let { iSystemPreferences.putData("ever_token", it) }
            refreshTokenResponseMessage?.refreshToken?.let { iSystemPreferences.putData("ever_refresh_token", it) }
            refreshTokenResponseMessage?.accessToken?.isNotEmpty() == true
        }
    }

    override suspend fun requestEvergenAccountProfile(
        url: String,
        evergenAccountProfileRequest: EvergenAccountProfileRequest
    ): EvergenAccountProfileResponse.GetAccountProfileResponseMessage? {
        // The Bearer header comes from getEvergenAccessToken, so the token from activation or
        // refresh must be stored first.
        val response =
            serviceApi.evergenAccountProfile(
                url,
                "Bearer ${getEvergenAccessToken()}",
                evergenAccountProfileRequest
            )

        val accountProfile = response.getAccountProfileResponseMessage
        // Only a response code of 1 is cached
        if (accountProfile?.responseCode?.toIntOrNull() == 1) {
            // Other response codes are still returned to the caller, but the earlier cached
            // profile stays.
            iProfile.accountProfileResponseMessage = accountProfile
        }

        return accountProfile
    }

    override suspend fun getEvergenAccountProfile(): EvergenAccountProfileResponse.GetAccountProfileResponseMessage?{
        // Reads the cache only. It is null until requestEvergenAccountProfile caches a response,
        // and again after resetEvergenAccountProfile, clearUserData or a successful logout.
        return iProfile.accountProfileResponseMessage
    }

    override suspend fun getUserPreference(): UserSettingsModel? {
        // Reads the cache only. saveMenuItems also relies on this value.
        return iProfile.userSettingsModel
    }

    override suspend fun resetEvergenAccountProfile() {
        iProfile.accountProfileResponseMessage = null
    }

    override suspend fun getUserPreferences(
        url: String,
        reg: String,
        acl: String,
        dt: String,
        client: String,
        type: String
    ): UserSettingsModel? {
        // Sends the OAuth Bearer together with the Evergent X token. The response is cached even
        // when it is null, which replaces any earlier settings.
        val response =
            serviceApi.getUserPreferences(
                url,
                "Bearer ${iAuthToken.oAuthData?.accessToken}",
                getEvergenXAccessToken().toString(), reg, acl, dt, client, type
            )
        iProfile.userSettingsModel = response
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

        // The response is cached whatever its content. getEvergenContact returns this cached
        // value.
        iEvergenContactResponse.setEvergenContactResponse(response)

        return response
    }

    override suspend fun getEvergenContact(): EvergenGetContactResponse? {
        return iEvergenContactResponse.evergenGetContactResponse
    }

    override suspend fun getEntitlements(): EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage? {
        // Returns what evergenGetEntitlements last cached, without a network call.
        val response =
            iEvergentToken.entitlements
        return response
    }

    override suspend fun clearCachedEntitlements() {
        // User settings are cleared as well, so menu tabs fall back to storefront order until
        // getUserPreferences runs again.
        iEvergentToken.entitlements = null
        iProfile.userSettingsModel = null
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

        // When the response has no message, nothing is cached, and the earlier entitlements and X
        // token remain.
        responseValue?.let {
            iEvergentToken.entitlements = it
            val ovatToken = it.ovatToken

            // The ovat token becomes the X authorization, in memory and in preferences, together
            // with its expiry under ev_token_expiry_token. clearUserData resets both keys.
            ovatToken?.let { ovatToken ->
                iEvergentToken.setXauthorization(ovatToken)
                iSystemPreferences.putData("ever_token_x", ovatToken)
                iSystemPreferences.putData("ev_token_expiry_token", it.ovatTokenExpiry.toString())
            }
        }

        return responseValue
    }

    override suspend fun refreshCignalLinkedAccts(
        url: String,
        refreshCignalLinkedAccounts: EvergenRefreshCignalLinkedAccounts
    ): EvergentRefreshCignalLinkedAccountResponse.RefreshCignalLinkedAcctsResponseMessage? {
        // Returns only the nested message. Nothing is cached.
        return serviceApi.refreshCignalLinkedAccts(
            url, "Bearer ${getEvergenAccessToken()}", refreshCignalLinkedAccounts
        ).refreshCignalLinkedAccountResponse
    }

    /**
     * Every "%" is replaced. For example, "messages_%.json" with "en" becomes "messages_en.json".
     */
    override suspend fun updateLocalizedMessages(url: String, lang: String): Map<String, String> {
        // "%" in the url is the language placeholder
        val messagesUrl = url.replace("%", lang)
        try {
            val messagesMap =
                serviceApi.updateLocalizedMessage(messagesUrl)
            // The cache is replaced only when the request succeeds.
            iLocalizedMessages.setLocalizedMessagesMap(messagesMap)
            return messagesMap
        } catch (e: Exception) {
            // Any exception is logged and swallowed, so the caller gets an empty map and the
            // earlier messages stay cached.
            LogInstrumentation.d("Network request", "updateLocalizedMessages: ${e.message}")
        }
        return emptyMap()
    }

    override suspend fun setUserSubscription(subscription: String) {
        // Read back by getUserSubscription under the same key.
        iSystemPreferences.putData(
            "user_already_subscribed",
            subscription
        )
    }

    override suspend fun getMenuItems(): List<MenuModel> {
        // Maps the menu stored by getStoreFront, so the result reflects the last storefront load.
        return mainMenuDataMapper.map(iMainMenuData.mainMenuData)
    }

    override suspend fun getContentListByIds(
        url: String,
        ids: List<String>,
        pageSize: Int,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): List<ResourceDomainModel?> {
        // Null entries in data stay null in the result, so the result keeps the size and order of
        // data. Missing data gives an empty list.
        return serviceApi.getContentListByIds(
            url,
            ids,
            pageSize,
            reg,
            acl,
            dt,
            client
        ).data?.map {
            it?.let { cd -> contentDescriptionToResourceModelMapper.map(cd) }
        } ?: emptyList()
    }

    override suspend fun getDummyContentListByIds(
        url: String,
        client: String,
    ): List<ResourceDomainModel?> {
        // Maps the same way as getContentListByIds, with only the url and client sent.
        return serviceApi.getDummyContentListByIds(
            url,
            client
        ).data?.map {
            it?.let { cd -> contentDescriptionToResourceModelMapper.map(cd) }
        } ?: emptyList()
    }

    override suspend fun getContentById(
        url: String,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): ResourceDomainModel? {
        // Returns null when the response carries no data. Otherwise it returns the single mapped
        // resource.
        return serviceApi.getContentByTypeAndId(
            url,
            reg,
            acl,
            dt,
            client
        ).data?.let {
            contentDescriptionToResourceModelMapper.map(it)
        }
    }

    override suspend fun getSeasons(
        url: String,
        pageNumber: Int,
        pageSize: Int,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): SeasonsResponse {
        // Returns the raw response without mapping or caching.
        return serviceApi.getSeasons(
            url,
            pageNumber,
            pageSize,
            reg, acl, dt,
            client
        )
    }

    override suspend fun getEpisodes(
        url: String,
        seasonId: String,
        pageNumber: Int,
        pageSize: Int,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): EpisodeResponse {
        // Returns the raw response. getPaginatedEpisodes uses the same endpoint but maps it and
        // drops nulls.
        return serviceApi.getEpisodes(
            url,
            seasonId,
            pageNumber,
            pageSize,
            reg,
            acl,
            dt,
            client
        )
    }

    override suspend fun getUpNext(
        url: String,
        genre: String,
        contentType: String,
        id: String,
        pageSize: Int,
        pn: String,
        snum: Int,
        epnum: Int,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): List<ResourceDomainModel?> {
        // Null entries are kept as null, and missing data gives an empty list.
        return serviceApi.getUpNext(
            url, genre, contentType, id, pageSize, pn, snum,
            epnum, reg, acl, dt, client
        ).data?.map {
            it?.let { cd -> contentDescriptionToResourceModelMapper.map(cd) }
        } ?: emptyList()
    }

    override suspend fun getSelectedProfileId(): String? {
        // clearUserData resets this key to an empty string.
        return iSystemPreferences.getValue("ProfileSelId")
    }

    override suspend fun setSelectedProfileId(id: String) {
        iSystemPreferences.putData("ProfileSelId", id)
    }

    override suspend fun getBookmarkListItem(url: String, client: String): BookmarkListResponse {
        // Like the other bookmark and favourite calls, this needs both the OAuth token and the
        // Evergent X token to be stored.
        return serviceApi.getBookmarkListItem(
            url,
            "Bearer ${iAuthToken.oAuthData?.accessToken}",
            getEvergenXAccessToken().toString(),
            client
        )
    }

    override suspend fun getBookmarkItem(url: String, client: String): BookmarkResponse {
        return serviceApi.getBookmarkItem(
            url,
            "Bearer ${iAuthToken.oAuthData?.accessToken}",
            getEvergenXAccessToken().toString(),
            client
        )
    }

    override suspend fun getFavoriteListItem(
        url: String,
        pageNumber: Int,
        pageSize: Int,
        client: String
    ): FavoriteListResponse {
        val authorization = "Bearer ${iAuthToken.oAuthData?.accessToken}"
        // The X token is turned into text, so the header value is always a non-null string.
        val evergenXAccessToken: String = getEvergenXAccessToken().toString()
        return serviceApi.getFavoriteListItem(url,authorization,evergenXAccessToken,pageNumber,pageSize,client)
    }

    override suspend fun getFavoriteItem(url: String, client: String): FavoriteResponse {
        val authorization = "Bearer ${iAuthToken.oAuthData?.accessToken}"
        val evergenXAccessToken = getEvergenXAccessToken().toString()
        return serviceApi.getFavoriteItem(url, authorization,evergenXAccessToken,client)
    }

    override suspend fun addFavoriteItem(
        url: String,
        favoriteAddRequest: FavoriteAddRequest,
        client: String

    ): FavoriteAddDeleteResponse {

        val authorization = "Bearer ${iAuthToken.oAuthData?.accessToken}"
        val evergenXAccessToken = getEvergenXAccessToken().toString()
        // The add request is passed through unchanged. The OAuth and X headers are built the same
        // way as for the other favourite calls.
        return serviceApi.addFavoriteItem(
            url,authorization,evergenXAccessToken,favoriteAddRequest,client
        )
    }

    override suspend fun deleteFavoriteItem(
        url: String,
        client: String
    ): FavoriteAddDeleteResponse {
        val authorization = "Bearer ${iAuthToken.oAuthData?.accessToken}"
        val evergenXAccessToken = getEvergenXAccessToken().toString()
        // The delete target is given by the url alone.
        return serviceApi.deleteFavoriteItem(url,authorization,evergenXAccessToken,client)
    }

    override suspend fun loger(json: List<MyLogObject>) {
        // Sends the log entries without adding any headers or reading the response.
        serviceApi.loger(json)
    }

    override suspend fun logerNew(json: MyLogNew) {
        serviceApi.logerNew(json)

    }

    override suspend fun evergenGetProducts(
        url: String,
        evergenProductRequest: EvergenProductRequest
    ): List<EvergenProductsResponse.GetProductsResponseMessage.ProductsResponseMessage>? =
        serviceApi.evergenGetProducts(url, evergenProductRequest).getProductsResponseMessage?.productsResponseMessage

    override suspend fun getSearchItem(
        url: String,
        term: String,
        mode: String,
        st: String,
        pageNumber: Int,
        pageSize: Int,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): List<ResourceDomainModel?> {
        val response = serviceApi.getSearchItem(
            url,
            term,
            mode,
            st,
            pageNumber,
            pageSize,
            reg,
            acl,
            dt,
            client)
        // Null entries stay in the list as null
        return response.data?.map {
            it?.let { cd -> contentDescriptionToResourceModelMapper.map(cd) }
        } ?: emptyList()

    }


    override suspend fun getPaginatedSearch(
        url: String,
        term: String,
        mode: String,
        st: String,
        pageNumber: Int,
        pageSize: Int,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): Pair<Int?, List<ResourceDomainModel>> {
        // Same endpoint as getSearchItem. Here nulls are dropped and the header count is returned
        // for paging.
        val response = serviceApi.getSearchItem(url, term, mode, st, pageNumber, pageSize, reg, acl, dt, client)
        val count = response.header?.count
        val list = response.data?.filterNotNull()?.map { contentDescriptionToResourceModelMapper.map(it) } ?: emptyList()
        return count to list
    }


    override suspend fun getSearchRecommendedItems(
        url: String,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): List<ResourceDomainModel?> {
        val response = serviceApi.getSearchRecommendedItems(url,
            reg,
            acl,
            dt,
            client)
        // Null entries stay in the list as null
        return response.data?.map {
            it?.let { cd -> contentDescriptionToResourceModelMapper.map(cd) }
        } ?: emptyList()
    }

    /**
     * Search history is tied to the user, so it sends the OAuth Bearer and the Evergent X token.
     */
    override suspend fun getRecentSearchList(
        url: String,
        pageNumber: Int,
        pageSize: Int,
    ): RecentSearchResponse {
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
        // The request body is passed through unchanged, with the same two tokens as
        // getRecentSearchList.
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
        // Null entries stay null. The header count is paired with the list as in
        // getCatalogResponse.
        val data = catalogApiResponse.data?.map {
            it?.let { cd -> contentDescriptionToResourceModelMapper.map(cd) }
        } ?: listOf()
        return Pair(catalogApiResponse.header?.count, data)
    }

    override suspend fun getContentList(
        url: String,
        reg: String,
        acl: String,
        dt: String,
        client: String,
    ): List<ContainerDomainModel> {
        // Missing data becomes an empty list, so the mapper only ever sees non-null containers.
        val data = serviceApi.getContentList(url, reg, acl, dt, client).data ?: listOf()
        return data.map {
            catalogResponseDataToContainerDomainModelMapper.map(it)
        }
    }

    /**
     * Clears the Evergent tokens in memory, blanks their preference keys, and clears profile,
     * settings and entitlements. The OAuth token, languages, menu, contact, location, localized
     * messages and the subscription key are not touched here.
     */
    override suspend fun clearUserData() {
        iEvergentToken.setEvergentTokenData(null)
        iSystemPreferences.putData("ever_token", "")
        // tvod_token is blanked here, but no other method in this class writes it.
        iSystemPreferences.putData("tvod_token", "")
        iEvergentToken.setEvergentRefreshTokenData(null)
        iSystemPreferences.putData("ever_refresh_token", "")

        iEvergentToken.setXauthorization(null)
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

        // This also nulls the cached entitlements, which nothing above clears.
        clearCachedEntitlements()
    }

    override suspend fun getVodEntitlement(
        url: String,
        vodEntitlementsRequest: VodEntitlementsRequest
    ): VodEntitlementResponse {
        // The Evergent access token is the Bearer for this and the other VOD and payment calls
        // below.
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

    override suspend fun getEvergenPayTMQRPaymentLink(
        url: String,
        payTMQRPaymentLinkRequest: PayTMQRPaymentLinkRequest
    ): PayTMQRPaymentLinkResponse {
        // Appending the token to the builder gives the same text as the string template used
        // elsewhere.
        val evergentToken = StringBuilder().append("Bearer ")
            .append(getEvergenAccessToken()).toString()
        return serviceApi.evergenPayTMQRPaymentLink(
            url,
            evergentToken,
            payTMQRPaymentLinkRequest
        )
    }

    override suspend fun getEvergenTransactionStatus(
        url: String,
        transactionStatusRequest: TransactionStatusRequest
    ): TransactionStatusResponse {
        val evergentToken = StringBuilder().append("Bearer ")
            .append(getEvergenAccessToken()).toString()
        return serviceApi.evergenTransactionStatus(
            url,
            evergentToken,
            transactionStatusRequest
        )
    }

    override suspend fun addEvergenSubscription(
        url: String,
        evergentAddSubscriptionRequest: EvergentAddSubscriptionRequest
    ): EvergentAddSubscriptionResponse {
        val evergentToken = StringBuilder().append("Bearer ")
            .append(getEvergenAccessToken()).toString()
        return serviceApi.evergenAddSubscription(
            url,
            evergentToken,
            evergentAddSubscriptionRequest
        )
    }

    override suspend fun authGW(
        url: String,
        authGWRequest: AuthGWRequest
    ): AuthGWResponse {

        // Unlike the Evergent calls, this gateway call sends the OAuth access token.
        val authToken =
            StringBuilder().append("Bearer ").append(iAuthToken.oAuthData?.accessToken)
                .toString()
        return serviceApi.authGW(
            url,
            authToken,
            authGWRequest
        )
    }

    override suspend fun evergenLogout(
        url: String, logoutRequest: LogoutRequest
    ): LogOutUserResponse {
        // The logout request is sent with the current Evergent access token, before anything is
        // cleared.
        val evergentToken = StringBuilder().append("Bearer ")
            .append(getEvergenAccessToken()).toString()
        val data = serviceApi.evergenLogout(
            url,
            evergentToken,
            logoutRequest
        )
        // A response code of 1 means the logout succeeded: clear the stored tokens and profile
        data.logOutUserResponseMessage?.responseCode?.toIntOrNull()?.let {
            // Only code 1 clears state. A non-numeric code gives null from toIntOrNull and clears
            // nothing. Unlike clearUserData, the X token, entitlements, settings and other
            // preference keys stay.
            if (it == 1) {
                iEvergentToken.setEvergentTokenData(null)
                iSystemPreferences.putData("ever_token", "")

                iEvergentToken.setEvergentRefreshTokenData(null)
                iSystemPreferences.putData("ever_refresh_token", "")

                iProfile.accountProfileResponseMessage = null
            }
        }
        return data
    }

    override suspend fun updateProfile(
        url: String,
        updateProfileRequest: UpdateProfileRequest
    ): UpdateProfileResponse {
        // The profile update carries the Evergent Bearer. The response is returned without
        // caching, so a cached account profile is not refreshed here.
        val evergentToken = StringBuilder().append("Bearer ")
            .append(getEvergenAccessToken()).toString()
        return serviceApi.updateProfile(
            url,
            evergentToken,
            updateProfileRequest
        )
    }

    override suspend fun addProfile(
        url: String,
        addProfileRequest: AddProfileRequest
    ): AddProfileResponse {
        // Adding a profile does not change ProfileSelId. The new profile is not selected by this
        // call.
        val evergentToken = StringBuilder().append("Bearer ")
            .append(getEvergenAccessToken()).toString()
        return serviceApi.addProfile(
            url,
            evergentToken,
            addProfileRequest
        )
    }

    override suspend fun validatePin(
        url: String,
        validateParentalControlPINRequest: ValidateParentalControlPINRequest
    ): ValidateParentalControlPINResponse {
        // The PIN check result is returned as is. Nothing is stored.
        val evergentToken = StringBuilder().append("Bearer ")
            .append(getEvergenAccessToken()).toString()
        return serviceApi.validatePin(
            url,
            evergentToken,
            validateParentalControlPINRequest
        )
    }
}
