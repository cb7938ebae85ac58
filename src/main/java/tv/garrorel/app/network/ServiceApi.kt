/*
 * Gives the app one suspend call per remote operation and forwards each call to the single
 * EndPoint passed into the constructor. Most methods are one-line pass-throughs that return
 * EndPoint's result unchanged. A few reshape their arguments first: they build a path, join an id
 * list, reorder or repeat a parameter, or fill in page defaults. No method catches anything, so
 * any exception thrown by EndPoint reaches the calling coroutine. The class keeps no state besides
 * the endpoint reference, so it imposes no order of calls; tokens and urls needed by later calls
 * must come from the caller.
 */
package tv.garrorel.app.network

import tv.garrorel.app.network.model.AddProfileRequest
import tv.garrorel.app.network.model.AddProfileResponse
import tv.garrorel.app.network.model.AuthGWRequest
import tv.garrorel.app.network.model.AuthGWResponse
import tv.garrorel.app.network.model.AuthTokenResponse
import tv.garrorel.app.network.model.BookmarkListResponse
import tv.garrorel.app.network.model.BookmarkResponse
import tv.garrorel.app.network.model.CatalogResponse
import tv.garrorel.app.network.model.ConfigResponse
import tv.garrorel.app.network.model.ContentDataListResponse
import tv.garrorel.app.network.model.ContentDataResponse
import tv.garrorel.app.network.model.CreatedSearchQueryResponse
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
import tv.garrorel.app.network.model.EvergenTokenRefreshResponse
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
import tv.garrorel.app.network.model.SearchResponse
import tv.garrorel.app.network.model.SeasonsResponse
import tv.garrorel.app.network.model.StoreFrontData
import tv.garrorel.app.network.model.UpNextResponse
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
 * Holds only the endpoint reference and caches nothing, so every call here reaches EndPoint again,
 * even when the arguments repeat.
 */
class ServiceApi(private val endPoint: EndPoint) {

    /**
     * Both device and client may be null and are passed through without checks, so EndPoint
     * decides what a missing value means.
     */
    suspend fun getConfiguration(device: String?, client: String?): ConfigResponse =
        endPoint.configuration(device, client)

    suspend fun getStoreFront(url: String): StoreFrontData =
        endPoint.storeFront(url)

    /**
     * Callers give pageSize before page, but the two are forwarded as page then pageSize. Both are
     * Int, so a caller that passes them in the wrong order still compiles and silently asks for
     * the wrong page.
     */
    suspend fun getContainers(
        url: String, pageSize: Int, page: Int, policy_evaluate: Boolean,
        reg: String, acl: String, dt: String, client: String, boost: String
    ): CatalogResponse =
        endPoint.containers(url, page, pageSize, policy_evaluate, reg, acl, dt, client, boost)

    suspend fun oauth(
        url: String,
        grantType: String,
        clientId: String,
        clientSecret: String,
        audience: String
    ): AuthTokenResponse =
        endPoint.oauth(url, grantType, clientId, clientSecret, audience)

    /**
     * The url is extended with three path segments before the call, for example url "base", device
     * "d1", location "loc" and lookup "l" become "base/d1/loc/l". None of the segments are encoded
     * here, so a slash inside one adds an extra segment. client is forwarded in both the second
     * and the fourth argument position.
     */
    suspend fun geoLocation(
        url: String, client: String, device: String, location: String,
        lookup: String, authToken: String
    ): GeoLocationResponse =
        endPoint.geoLocation("$url/$device/$location/$lookup", client, authToken, client)

    suspend fun getRecommendTiles(
        url: String,
        query: String
    ): RecommendTilesResponse =
        endPoint.getRecommendTiles(url, query)

    /**
     * Returns the map exactly as EndPoint produces it; it is mutable, so any caller that changes
     * it changes the instance other holders of that reference see.
     */
    suspend fun updateLocalizedMessage(url: String): MutableMap<String, String> =
        endPoint.updateLangMessage(url)

    suspend fun requestDeviceActivationCode(
        url: String,
        deviceActivationCodeRequest: DeviceActivationCodeRequest
    ): DeviceActivationCodeResponse =
        endPoint.requestDeviceActivationCode(url, deviceActivationCodeRequest)

    suspend fun evergenTokenRefresh(
        url: String,
        evergenTokenRefreshRequest: EvergenTokenRefreshRequest
    ): EvergenTokenRefreshResponse =
        endPoint.evergenTokenRefresh(url, evergenTokenRefreshRequest)

    suspend fun evergenAccountProfile(
        url: String, authToken: String,
        evergenAccountProfileRequest: EvergenAccountProfileRequest
    ): EvergenAccountProfileResponse =
        endPoint.evergenAccountProfile(url, authToken, evergenAccountProfileRequest)

    suspend fun getUserPreferences(url: String,
                                   authToken: String,
                                   xAuthToken: String,
                                   reg: String,
                                   acl: String,
                                   dt: String,
                                   client: String,
                                   type: String): UserSettingsModel {
        // client appears twice in the forwarded list, once right after xAuthToken and once after
        // dt, while reg, acl and dt keep the order in which they were received.
        return endPoint.getUserPreferences(url,authToken,xAuthToken,client,reg,acl,dt,client,type)
    }

    suspend fun evergenGetContact(
        url: String,
        authToken: String,
        evergenGetContactRequest: EvergenGetContactRequest
    ): EvergenGetContactResponse =
        endPoint.evergenGetContact(url, authToken, evergenGetContactRequest)

    suspend fun evergenGetEntitlements(
        url: String,
        authToken: String,
        evergenGetEntitlementsRequest: EvergenGetEntitlementsRequest
    ): EvergenGetEntitlementsResponse =
        endPoint.evergenGetEntitlements(url, authToken, evergenGetEntitlementsRequest)

    suspend fun refreshCignalLinkedAccts(
        url: String,
        authToken: String,
        refreshCignalLinkedAccounts: EvergenRefreshCignalLinkedAccounts
    ): EvergentRefreshCignalLinkedAccountResponse =
        endPoint.refreshCignalLinkedAccts(url, authToken, refreshCignalLinkedAccounts)

    /**
     * No type or id parameter is taken despite the name; the url goes through unchanged, so any
     * type and id must already be part of it.
     */
    suspend fun getContentByTypeAndId(
        url: String, reg: String, acl: String, dt: String,
        client: String
    ): ContentDataResponse =
        endPoint.getContentById(url, reg, acl, dt, client)

    // The endpoint's own defaults are used for the parameters between url and pageSize
    suspend fun getContentListByIds(
        url: String,
        ids: List<String>,
        pageSize: Int = 100,
        reg: String, acl: String, dt: String, client: String
    ): ContentDataListResponse =
        endPoint.getContentListByIds(
            url,
            pageSize = pageSize,
            ids = ids.joinToString(","),
            reg = reg,
            acl = acl,
            dt = dt,
            client = client
        )

    /**
     * Takes only url and client, so no page size, ids or reg, acl and dt values reach EndPoint on
     * this path.
     */
    suspend fun getDummyContentListByIds(
        url: String,
        client: String
    ): ContentDataListResponse =
        endPoint.getDummyContentListByIds(url, client)

    /**
     * With no paging arguments, the first page of 50 seasons is requested (pageNumber 1, pageSize
     * 50); both values are forwarded in that same order.
     */
    suspend fun getSeasons(
        url: String, pageNumber: Int = 1, pageSize: Int = 50, reg: String,
        acl: String, dt: String, client: String
    ): SeasonsResponse =
        endPoint.getSeasons(url, pageNumber, pageSize, reg, acl, dt, client)

    /**
     * seasonId is passed separately from url rather than appended to it, and the paging defaults
     * match getSeasons: page 1 with 50 episodes.
     */
    suspend fun getEpisodes(
        url: String, seasonId: String, pageNumber: Int = 1,
        pageSize: Int = 50, reg: String, acl: String, dt: String, client: String
    ): EpisodeResponse =
        endPoint.getEpisodes(url, seasonId, pageNumber, pageSize, reg, acl, dt, client)

    /**
     * All twelve values are forwarded positionally in the order they are declared. pn is a String
     * while snum and epnum are Int, so swapping the two Ints compiles without any warning.
     */
    suspend fun getUpNext(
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
    ): UpNextResponse =
        endPoint.getUpNext(
            url,
            genre,
            contentType,
            id,
            pageSize,
            pn,
            snum,
            epnum,
            reg,
            acl,
            dt,
            client
        )

    /**
     * client is repeated as the last two arguments; the caller supplies it only once.
     */
    suspend fun getBookmarkListItem(
        url: String,
        authToken: String,
        authTokenX: String,
        client: String
    ): BookmarkListResponse =
        endPoint.getBookmarkListItem(url, authToken, authTokenX, client, client)

    /**
     * Same shape as getBookmarkListItem, with client forwarded twice, but it yields a single
     * BookmarkResponse instead of a list.
     */
    suspend fun getBookmarkItem(
        url: String,
        authToken: String,
        authTokenX: String,
        client: String
    ): BookmarkResponse =
        endPoint.getBookmarkItem(url, authToken, authTokenX, client, client)

    /**
     * Defaults to page 1 of 50 favorites. pageNumber and pageSize are forwarded in that order,
     * followed by client twice.
     */
    suspend fun getFavoriteListItem(
        url: String,
        authToken: String,
        authTokenX: String,
        pageNumber: Int = 1,
        pageSize: Int = 50,
        client: String
    ): FavoriteListResponse =
        endPoint.getFavoriteListItem(
            url,
            authToken,
            authTokenX,
            pageNumber,
            pageSize,
            client,
            client
        )

    /**
     * Mirrors getBookmarkItem: the same four inputs, with client repeated in the last two
     * positions.
     */
    suspend fun getFavoriteItem(
        url: String,
        authToken: String,
        authTokenX: String,
        client: String
    ): FavoriteResponse =
        endPoint.getFavoriteItem(url, authToken, authTokenX, client, client)

    /**
     * Unlike the read calls, client is forwarded only once here, after the request body.
     */
    suspend fun addFavoriteItem(
        url: String,
        authToken: String,
        authTokenX: String,
        favoriteAddRequest: FavoriteAddRequest,
        client: String
    ): FavoriteAddDeleteResponse =
        endPoint.addFavoriteItem(url, authToken, authTokenX, favoriteAddRequest, client)

    /**
     * No body or item id is taken, so the url alone has to identify what is deleted. It shares its
     * response type with addFavoriteItem.
     */
    suspend fun deleteFavoriteItem(
        url: String,
        authToken: String,
        authTokenX: String,
        client: String
    ): FavoriteAddDeleteResponse =
        endPoint.deleteFavoriteItem(url, authToken, authTokenX, client)

    /**
     * Unlike the other calls taking a request body, this one sends no auth token.
     */
    suspend fun evergenGetProducts(
        url: String,
        evergenProductRequest: EvergenProductRequest
    ): EvergenProductsResponse =
        endPoint.evergenGetProducts(url, evergenProductRequest)

    /**
     * The endpoint's result is discarded and Unit is returned, so the caller learns of a failure
     * only through a thrown exception.
     */
    suspend fun loger(json: List<MyLogObject>) {
        endPoint.loger(json)
    }

    /**
     * Behaves like loger, but sends one MyLogNew object instead of a list.
     */
    suspend fun logerNew(json: MyLogNew) {
        endPoint.logerNew(json)
    }

    /**
     * Forwards the ten values positionally in declared order. pageNumber and pageSize are both Int
     * and are not reordered here, unlike in getContainers.
     */
    suspend fun getSearchItem(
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
    ): SearchResponse =
        endPoint.getSearchItem(
            url,
            term,
            mode,
            st,
            pageNumber,
            pageSize,
            reg,
            acl,
            dt,
            client
        )

    /**
     * Defaults to page 1 of 50. No client, reg, acl or dt values are sent, only the two tokens.
     */
    suspend fun getRecentSearchList(
        url: String,
        pageNumber: Int = 1,
        pageSize: Int = 50,
        authToken: String,
        authTokenX: String
    ): RecentSearchResponse =
        endPoint.getRecentSearchList(url, pageNumber, pageSize, authToken, authTokenX)

    /**
     * Sends searchQueryRequest as the body alongside the two tokens and returns the created query
     * response.
     */
    suspend fun createSearchQuery(
        url: String,
        authToken: String,
        authTokenX: String,
        searchQueryRequest: SearchQueryRequest
    ): CreatedSearchQueryResponse =
        endPoint.createSearchQuery(url, authToken, authTokenX, searchQueryRequest)

    /**
     * Returns the same SearchResponse type as getSearchItem, so callers can treat recommended
     * items and search results alike, but no term, mode or paging is sent.
     */
    suspend fun getSearchRecommendedItems(
        url: String,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): SearchResponse =
        endPoint.getSearchRecommendedItems(url, reg, acl, dt, client)

    /**
     * Unlike getContainers, page and pageSize keep the caller's order (page first), and boost is
     * forwarded last.
     */
    suspend fun getActionContentList(
        url: String, page: Int, pageSize: Int, reg: String, acl: String, dt: String,
        client: String, boost: String
    ): ContentDataListResponse =
        endPoint.getActionContentList(url, page, pageSize, reg, acl, dt, client, boost)

    /**
     * Yields a CatalogResponse like getContainers, but without paging or boost, so EndPoint
     * decides how much is returned.
     */
    suspend fun getContentList(
        url: String, reg: String, acl: String, dt: String,
        client: String
    ): CatalogResponse =
        endPoint.getContentList(url, reg, acl, dt, client)

    //Payment APIs
    suspend fun evergenUPICodeRequest(
        url: String,
        authToken: String,
        upiCodeRequest: UPICodeRequest
    ): UPICodeResponse =
        endPoint.evergenUPICodeRequest(url, authToken, upiCodeRequest)

    /**
     * Follows the same url, auth token and request body pattern as the other payment calls,
     * returning the endpoint's response unchanged.
     */
    suspend fun evergenPayTMQRPaymentLink(
        url: String,
        authToken: String,
        payTMQRPaymentLinkRequest: PayTMQRPaymentLinkRequest
    ): PayTMQRPaymentLinkResponse =
        endPoint.evergenPayTMQRPaymentLink(url, authToken, payTMQRPaymentLinkRequest)

    /**
     * Sends the transaction status request with the auth token. No retry or waiting happens here,
     * so any repeated checking is the caller's job.
     */
    suspend fun evergenTransactionStatus(
        url: String,
        authToken: String,
        transactionStatusRequest: TransactionStatusRequest
    ): TransactionStatusResponse =
        endPoint.evergenTransactionStatus(url, authToken, transactionStatusRequest)

    /**
     * Passes the subscription request and token straight through. Any failure reaches the caller
     * as an exception from EndPoint.
     */
    suspend fun evergenAddSubscription(
        url: String,
        authToken: String,
        evergentAddSubscriptionRequest: EvergentAddSubscriptionRequest
    ): EvergentAddSubscriptionResponse =
        endPoint.evergenAddSubscription(url, authToken, evergentAddSubscriptionRequest)

    /**
     * Passes the url, token and request body through unchanged and returns EndPoint's response as
     * is.
     */
    suspend fun authGW(
        url: String,
        authToken: String,
        authGWRequest: AuthGWRequest
    ): AuthGWResponse =
        endPoint.authGW(url, authToken, authGWRequest)

    /**
     * Passes the logout request straight to EndPoint; nothing is cleared here, so any local
     * session state is left to the caller.
     */
    suspend fun evergenLogout(
        url: String,
        authToken: String,
        logoutRequest: LogoutRequest
    ): LogOutUserResponse =
        endPoint.evergenLogout(url, authToken, logoutRequest)

    /**
     * Sends the update request with the token; no fields are checked or altered before the call.
     */
    suspend fun updateProfile(
        url: String,
        authToken: String,
        updateProfileRequest: UpdateProfileRequest
    ): UpdateProfileResponse =
        endPoint.updateProfile(url, authToken, updateProfileRequest)

    /**
     * Sends the new-profile request with the token and returns EndPoint's response without looking
     * at it.
     */
    suspend fun addProfile(
        url: String,
        authToken: String,
        addProfileRequest: AddProfileRequest
    ): AddProfileResponse =
        endPoint.addProfile(url, authToken, addProfileRequest)

    /**
     * Forwards the PIN request unchanged; whether the PIN is accepted is decided entirely from the
     * response.
     */
    suspend fun validatePin(
        url: String,
        authToken: String,
        validateParentalControlPINRequest: ValidateParentalControlPINRequest
    ): ValidateParentalControlPINResponse =
        endPoint.validatePin(url, authToken, validateParentalControlPINRequest)

    /**
     * The request body may be null and is forwarded as null, so how a missing body is sent depends
     * on EndPoint.
     */
    suspend fun getVodEntitlement(
        url: String,
        authToken: String,
        vodEntitlementsRequest: VodEntitlementsRequest?
    ): VodEntitlementResponse =
        endPoint.getVODEntitlements(url, authToken, vodEntitlementsRequest)

    /**
     * Unlike getVodEntitlement, the request here is non-null, and the method name maps to
     * getVODCatalog on EndPoint.
     */
    suspend fun getVodCatalog(
        url: String,
        authToken: String,
        vodCatalogRequest: VodCatalogRequest
    ): VodCatalogResponse = endPoint.getVODCatalog(url, authToken, vodCatalogRequest)

}
