/*
 * Declares a Retrofit service whose suspend functions each map one HTTP call to a model type that
 * the converter decodes from the response body. Most methods take a full @Url, so the caller picks
 * the host and path at runtime; only configuration uses a relative path, resolved against the
 * Retrofit base URL. Catalog reads repeat the same reg, acl, dt and client query parameters.
 * User-specific calls add Authorization, X-Authorization and x-client-id headers supplied per
 * call. No state is held here: each call runs on its own inside a coroutine, and Retrofit throws
 * an HttpException when the response is not 2xx.
 */
package tv.garrorel.app.network

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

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
 * Retrofit generates the implementation at runtime. Every parameter therefore needs exactly one
 * annotation, and a method gets its HTTP verb only from its annotation.
 */
interface EndPoint {

    /**
     * The absolute URL in the annotation overrides the base URL. With no return type, the call
     * completes with Unit and any response body is discarded, though a non-2xx status still
     * throws.
     */
    @POST("https://logger.example/write?secret=LOGGER_SECRET")
    suspend fun loger(
        @Body json: List<MyLogObject>
    )

    /**
     * Sends to the same absolute URL as loger, but with a single log object as the body instead of
     * a list.
     */
    @POST("https://logger.example/write?secret=LOGGER_SECRET")
    suspend fun logerNew(
        @Body json: MyLogNew
    )

    /**
     * Both queries are nullable. Retrofit leaves out a query parameter whose value is null, so
     * with device null the request carries only the client query.
     */
    @GET("config")
    suspend fun configuration(
        @Query("device") device: String?,
        @Query("client") client: String?
    ): ConfigResponse

    /**
     * Kotlin defaults still reach the wire: an omitted mode is sent as mode=detail. Because ids is
     * marked encoded, its text is appended exactly as given. Commas or other reserved characters
     * are not percent-encoded, so the caller must encode any value that needs it.
     */
    @GET
    suspend fun getContentListByIds(
        @Url url: String,
        @Query("mode") mode: String = "detail",
        @Query("st") st: String = "published",
        @Query("dst") dst: String = "published",
        @Query("pageSize") pageSize: Int,
        @Query("ids", encoded = true) ids: String,
        @Query("reg") reg: String,
        @Query("acl") acl: String,
        @Query("dt") dt: String,
        @Query("client") client: String
    ): ContentDataListResponse

    /**
     * The Kotlin parameter is named device but goes out as the "query" parameter. With
     * encoded=false, reserved characters such as & and = are percent-encoded and stay inside that
     * one value.
     */
    @GET
    suspend fun getRecommendTiles(
        @Url url: String,
        @Query(
            value = "query",
            encoded = false
        ) device: String
    ): RecommendTilesResponse

    /**
     * Carries only the client query, so it returns whatever list the caller-built URL selects,
     * with no region, ACL or paging filters.
     */
    @GET
    suspend fun getDummyContentListByIds(
        @Url url: String,
        @Query("client") client: String,
    ): ContentDataListResponse

    @FormUrlEncoded
    @POST
    suspend fun oauth(
        @Url url: String,
        @Field("grant_type") grantType: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("audience") audience: String,
    ): AuthTokenResponse

    /**
     * policyEvaluate defaults to false and is sent as the text "false". As with the ID list,
     * boostParam is encoded, so it must arrive already percent-encoded.
     */
    @GET
    suspend fun containers(
        @Url url: String,
        @Query("pageNumber") pageNumber: Int,
        @Query("pageSize") pageSize: Int,
        @Query("policy_evaluate") policyEvaluate: Boolean = false,
        @Query("reg") reg: String,
        @Query("acl") acl: String,
        @Query("dt") dt: String,
        @Query("client") client: String,
        @Query("boost", encoded = true) boostParam: String,
    ): CatalogResponse

    /**
     * term is percent-encoded by Retrofit, so spaces or symbols typed by a user need no escaping
     * by the caller. Paging is set by pageNumber and pageSize.
     */
    @GET
    suspend fun getSearchItem(
        @Url url: String,
        @Query("term") term: String,
        @Query("mode") mode: String = "detail",
        @Query("st") st: String = "published",
        @Query("pageNumber") pageNumber: Int,
        @Query("pageSize") pageSize: Int,
        @Query("reg") reg: String,
        @Query("acl") acl: String,
        @Query("dt") dt: String,
        @Query("client") client: String,
    ): SearchResponse

    /**
     * Sends the same four filter queries as the other catalog reads, with no search term.
     */
    @GET
    suspend fun getSearchRecommendedItems(
        @Url url: String,
        @Query("reg") reg: String,
        @Query("acl") acl: String,
        @Query("dt") dt: String,
        @Query("client") client: String
    ): SearchResponse

    /**
     * Decodes into the same CatalogResponse as containers, but without paging or boost parameters.
     */
    @GET
    suspend fun getContentList(
        @Url url: String,
        @Query("reg") reg: String,
        @Query("acl") acl: String,
        @Query("dt") dt: String,
        @Query("client") client: String
    ): CatalogResponse

    /**
     * Shares the paging and encoded boost handling of containers, but decodes into a flat content
     * list.
     */
    @GET
    suspend fun getActionContentList(
        @Url url: String,
        @Query("pageNumber") pageNumber: Int,
        @Query("pageSize") pageSize: Int,
        @Query("reg") reg: String,
        @Query("acl") acl: String,
        @Query("dt") dt: String,
        @Query("client") client: String,
        @Query("boost", encoded = true) boostParam: String,
    ): ContentDataListResponse

    /**
     * Fetches one item; the item is chosen entirely by the path the caller puts in url.
     */
    @GET
    suspend fun getContentById(
        @Url url: String,
        @Query("reg") reg: String,
        @Query("acl") acl: String,
        @Query("dt") dt: String,
        @Query("client") client: String
    ): ContentDataResponse

    /**
     * Both header values are sent verbatim. Any scheme prefix the server expects in Authorization
     * must already be part of accessToken.
     */
    @GET
    suspend fun geoLocation(
        @Url url: String,
        @Query("client") client: String,
        @Header("Authorization") accessToken: String,
        @Header("x-client-id") clientID: String
    ): GeoLocationResponse

    /**
     * Returns one page of seasons; pageNumber and pageSize are sent as decimal text.
     */
    @GET
    suspend fun getSeasons(
        @Url url: String,
        @Query("pageNumber") pageNumber: Int,
        @Query("pageSize") pageSize: Int,
        @Query("reg") reg: String,
        @Query("acl") acl: String,
        @Query("dt") dt: String,
        @Query("client") client: String
    ): SeasonsResponse

    /**
     * seasonId narrows the episode page to one season while the path in url selects the series.
     */
    @GET
    suspend fun getEpisodes(
        @Url url: String,
        @Query("seasonId") seasonId: String,
        @Query("pageNumber") pageNumber: Int,
        @Query("pageSize") pageSize: Int,
        @Query("reg") reg: String,
        @Query("acl") acl: String,
        @Query("dt") dt: String,
        @Query("client") client: String
    ): EpisodeResponse

    /**
     * Several Kotlin names differ from the wire names: genre is sent as g, contentType as cty and
     * playlistName as pn. snum and epnum are sent as decimal text, so season 2, episode 5 becomes
     * snum=2&epnum=5.
     */
    @GET
    suspend fun getUpNext(
        @Url url: String,
        @Query("g") genre: String,
        @Query("cty") contentType: String,
        @Query("id") id: String,
        @Query("pageSize") pageSize: Int,
        @Query("pn") playlistName: String,
        @Query("snum") snum: Int,
        @Query("epnum") epnum: Int,
        @Query("reg") reg: String,
        @Query("acl") acl: String,
        @Query("dt") dt: String,
        @Query("client") client: String
    ): UpNextResponse

    /**
     * Takes no query or header, so any filtering must already be in url.
     */
    @GET
    suspend fun storeFront(
        @Url url: String,
    ): StoreFrontData

    /**
     * dateTime goes out as dt and type as cty. The three headers give the same user and client
     * context that the favorite and bookmark calls use.
     */
    @GET
    suspend fun getUserPreferences(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Header("X-Authorization") xAuthToken: String,
        @Header("x-client-id") clientID: String,
        @Query("reg") reg: String,
        @Query("acl") acl: String,
        @Query("dt") dateTime: String,
        @Query("client") client: String,
        @Query("cty") type: String
    ): UserSettingsModel

    /**
     * PUT with a JSON body built by the converter from requestBody; the response reports whether
     * the add took effect.
     */
    @PUT
    suspend fun addFavoriteItem(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Header("X-Authorization") xAuthToken: String,
        @Body requestBody: FavoriteAddRequest,
        @Header("x-client-id") clientID: String,
    ): FavoriteAddDeleteResponse

    /**
     * Mixes headers and queries. Retrofit places each by its annotation, so the order of
     * parameters does not matter to the request.
     */
    @GET
    suspend fun getFavoriteListItem(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Header("X-Authorization") xAuthToken: String,
        @Query("pageNumber") pageNumber: Int,
        @Query("pageSize") pageSize: Int,
        @Header("x-client-id") clientID: String,
        @Query("client") client: String
    ): FavoriteListResponse

    /**
     * Looks up a single favorite whose identity is carried in the url path.
     */
    @GET
    suspend fun getFavoriteItem(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Header("X-Authorization") xAuthToken: String,
        @Header("x-client-id") clientID: String,
        @Query("client") client: String
    ): FavoriteResponse

    /**
     * DELETE sends no body, so the item to remove is identified only by the url path. It returns
     * the same response type as the add call.
     */
    @DELETE
    suspend fun deleteFavoriteItem(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Header("X-Authorization") xAuthToken: String,
        @Header("x-client-id") clientID: String,
    ): FavoriteAddDeleteResponse

    /**
     * Sends no Authorization header; only the body identifies the device.
     */
    @POST
    suspend fun requestDeviceActivationCode(
        @Url url: String,
        @Body requestBody: DeviceActivationCodeRequest
    ): DeviceActivationCodeResponse

    /**
     * Unlike the favorite calls, this and the following POST calls send a single Authorization
     * header with no X-Authorization or x-client-id.
     */
    @POST
    suspend fun evergenAccountProfile(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Body requestBody: EvergenAccountProfileRequest
    ): EvergenAccountProfileResponse

    /**
     * Creates a profile from the body; the token header ties it to an account.
     */
    @POST
    suspend fun addProfile(
        @Url url: String,
        @Header("Authorization") token: String,
        @Body requestBody: AddProfileRequest
    ): AddProfileResponse

    /**
     * Sends the changed profile fields in the body under the same single-header scheme.
     */
    @POST
    suspend fun updateProfile(
        @Url url: String,
        @Header("Authorization") token: String,
        @Body requestBody: UpdateProfileRequest
    ): UpdateProfileResponse

    /**
     * The PIN travels in the JSON body, not in the URL, so it does not appear in the query string.
     */
    @POST
    suspend fun validatePin(
        @Url url: String,
        @Header("Authorization") token: String,
        @Body requestBody: ValidateParentalControlPINRequest
    ): ValidateParentalControlPINResponse

    /**
     * The logout request carries both the token header and a body.
     */
    @POST
    suspend fun evergenLogout(
        @Url url: String,
        @Header("Authorization") token: String,
        @Body requestBody: LogoutRequest
    ): LogOutUserResponse

    /**
     * Returns the full bookmark list; no paging parameters are sent.
     */
    @GET
    suspend fun getBookmarkListItem(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Header("X-Authorization") xAuthToken: String,
        @Header("x-client-id") clientID: String,
        @Query("client") client: String
    ): BookmarkListResponse

    /**
     * Fetches a single bookmark chosen by the url path.
     */
    @GET
    suspend fun getBookmarkItem(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Header("X-Authorization") xAuthToken: String,
        @Header("x-client-id") clientID: String,
        @Query("client") client: String
    ): BookmarkResponse

    /**
     * This call and the payment and entitlement calls after it follow one pattern: full url, an
     * Authorization header and a typed JSON body.
     */
    @POST
    suspend fun evergenAddSubscription(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Body requestBody: EvergentAddSubscriptionRequest
    ): EvergentAddSubscriptionResponse

    /**
     * Requests a payment code; its type comes from the upi model package.
     */
    @POST
    suspend fun evergenUPICodeRequest(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Body requestBody: UPICodeRequest
    ): UPICodeResponse

    /**
     * Sends a transaction status request to the caller-chosen url and decodes the status response.
     */
    @POST
    suspend fun evergenTransactionStatus(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Body requestBody: TransactionStatusRequest
    ): TransactionStatusResponse

    /**
     * Requests a QR payment link, using the same header and body pattern.
     */
    @POST
    suspend fun evergenPayTMQRPaymentLink(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Body requestBody: PayTMQRPaymentLinkRequest
    ): PayTMQRPaymentLinkResponse

    /**
     * Entitlements are asked for by POST with a body rather than by query parameters.
     */
    @POST
    suspend fun evergenGetEntitlements(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Body requestBody: EvergenGetEntitlementsRequest
    ): EvergenGetEntitlementsResponse

    /**
     * Refreshes linked accounts; the body type and response type come from the model package.
     */
    @POST
    suspend fun refreshCignalLinkedAccts(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Body requestBody: EvergenRefreshCignalLinkedAccounts
    ): EvergentRefreshCignalLinkedAccountResponse

    /**
     * Sends no Authorization header, so the product list is requested with the body alone.
     */
    @POST
    suspend fun evergenGetProducts(
        @Url url: String,
        @Body requestBody: EvergenProductRequest
    ): EvergenProductsResponse

    /**
     * Posts a VOD catalog request and decodes the VOD catalog response.
     */
    @POST
    suspend fun getVODCatalog(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Body requestBody: VodCatalogRequest
    ): VodCatalogResponse

    /**
     * Posts a VOD entitlements request with the token header and decodes the entitlement response.
     */
    @POST
    suspend fun getVODEntitlements(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Body requestBody: VodEntitlementsRequest?
    ): VodEntitlementResponse

    /**
     * The response object is decoded straight into a mutable map of string keys to string values,
     * with no wrapper model.
     */
    @GET
    suspend fun updateLangMessage(
        @Url url: String,
    ): MutableMap<String, String>

    /**
     * Sends no Authorization header; whatever the refresh needs travels in the request body.
     */
    @POST
    suspend fun evergenTokenRefresh(
        @Url url: String,
        @Body requestBody: EvergenTokenRefreshRequest
    ): EvergenTokenRefreshResponse


    /**
     * Posts an auth gateway request with a token header and decodes its response.
     */
    @POST
    suspend fun authGW(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Body requestBody: AuthGWRequest
    ): AuthGWResponse


    /**
     * Posts a contact lookup request with a token header and decodes the contact response.
     */
    @POST
    suspend fun evergenGetContact(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Body requestBody: EvergenGetContactRequest
    ): EvergenGetContactResponse


    /**
     * Returns one page of recent searches. Both auth headers are sent, but no client query or
     * x-client-id.
     */
    @GET
    suspend fun getRecentSearchList(
        @Url url: String,
        @Query("pageNumber") pageNumber: Int,
        @Query("pageSize") pageSize: Int,
        @Header("Authorization") authToken: String,
        @Header("X-Authorization") xAuthToken: String,
    ): RecentSearchResponse


    /**
     * PUT stores a search query for the user identified by the two auth headers, and the created
     * query is decoded from the response.
     */
    @PUT
    suspend fun createSearchQuery(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Header("X-Authorization") xAuthToken: String,
        @Body requestBody: SearchQueryRequest
    ): CreatedSearchQueryResponse

}
