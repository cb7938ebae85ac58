/*
 * Declares the data-access contract the app's domain layer depends on. It covers locally held user
 * state (subscription, languages, tokens, selected profile, cached profile and entitlements) and
 * remote calls that each take an endpoint url from the caller plus request data, returning network
 * or domain models. Many catalog and search calls share the reg, acl, dt and client parameters,
 * which the caller supplies on every call rather than the repository holding them. Nullable return
 * types mark results callers must handle as absent. Every member is a suspend function except
 * getLocalizedAsyncMessages, so nearly all calls must run inside a coroutine.
 */
package tv.garrorel.app.domain.repo

import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.model.DeviceActivationCodeModel
import tv.garrorel.app.domain.model.MenuModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.network.model.AddProfileRequest
import tv.garrorel.app.network.model.AddProfileResponse
import tv.garrorel.app.network.model.AuthGWRequest
import tv.garrorel.app.network.model.AuthGWResponse
import tv.garrorel.app.network.model.AuthTokenResponse
import tv.garrorel.app.network.model.BookmarkListResponse
import tv.garrorel.app.network.model.BookmarkResponse
import tv.garrorel.app.network.model.ConfigResponse
import tv.garrorel.app.network.model.CreatedSearchQueryResponse
import tv.garrorel.app.network.model.DeviceActivationCodeRequest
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
 * Implementations must honour the nullability declared here: a caller written against a non-null
 * return will not check for null.
 */
interface Repository {
    /**
     * The getter returns String? while the setter takes a non-null String, so callers must handle
     * the case where nothing is stored yet.
     */
    suspend fun getUserSubscription(): String?
    suspend fun setUserSubscription(subscription: String)
    /**
     * Same nullable-read, non-null-write pairing as the subscription accessors.
     */
    suspend fun getViewingLanguage(): String?
    suspend fun setViewingLanguage(lang: String)

    /**
     * Kept separate from the viewing language; the two are read and written through independent
     * accessors.
     */
    suspend fun getContentLanguage(): String?
    suspend fun setContentLanguage(lang: String)

    /**
     * These token getters are read-only through this interface and any may return null, so callers
     * must check before building an authorised request.
     */
    suspend fun getEvergenAccessToken():String?
    suspend fun getEvergenXAccessToken():String?
    suspend fun getEvergenRefreshToken():String?
    suspend fun getSelectedProfileId():String?

    suspend fun setSelectedProfileId(id:String)

    /**
     * No-argument reads of stored results; compare requestEvergenAccountProfile and
     * evergenGetEntitlements, which take a url and request object.
     */
    suspend fun getEvergenAccountProfile():EvergenAccountProfileResponse.GetAccountProfileResponseMessage?
    suspend fun getEvergenContact(): EvergenGetContactResponse?
    suspend fun getEntitlements(): EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage?
    suspend fun resetEvergenAccountProfile()

    /**
     * Returns a non-null AuthGWResponse, so a failed call surfaces to the caller as an exception
     * or a response field, not as null.
     */
    suspend fun authGW(url: String, authGWRequest: AuthGWRequest): AuthGWResponse
    suspend fun clearUserData()
    /**
     * Takes no arguments and returns nothing; callers learn nothing about what was cleared.
     */
    suspend fun clearCachedEntitlements()
    /**
     * Returns a Pair whose first element is a nullable Int beside the page of containers; callers
     * must handle a null first value. The page and pageSize arguments have no defaults, and
     * policy_evaluate is passed straight from the caller.
     */
    suspend fun getCatalogResponse(
        url: String,
        page: Int,
        pageSize: Int,
        policy_evaluate: Boolean,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): Pair<Int?, List<ContainerDomainModel>>

    /**
     * Unpaged variant: no page arguments and a plain list in return.
     */
    suspend fun getContentList(url: String, reg: String, acl: String, dt: String, client: String): List<ContainerDomainModel>
    /**
     * The pageSize default of 100 is declared on the interface, and Kotlin forbids overrides from
     * redeclaring defaults, so every implementation gets 100 when callers omit it. The returned
     * list may contain null elements.
     */
    suspend fun getContentListByIds(url: String,ids:List<String>,
                                    pageSize: Int = 100,
                                    reg: String,
                                    acl: String,
                                    dt: String,
                                    client: String): List<ResourceDomainModel?>
    /**
     * Takes only url and client, without the reg, acl and dt arguments the other content lookups
     * require.
     */
    suspend fun getDummyContentListByIds(url: String,client: String): List<ResourceDomainModel?>
    /**
     * Paged search returning a Pair of nullable Int and a list of non-null resources; compare
     * getSearchItem, which takes the same arguments but returns a plain list whose elements may be
     * null.
     */
    suspend fun getPaginatedSearch(url: String,
                                term: String,
                                mode: String,
                                st: String,
                                pageNumber: Int,
                                pageSize: Int,
                                reg: String,
                                acl: String,
                                dt: String,
                                client: String): Pair<Int?, List<ResourceDomainModel>>

    suspend fun getSearchItem(url: String,
                                   term: String,
                                   mode: String,
                                   st: String,
                                   pageNumber: Int,
                                   pageSize: Int,
                                   reg: String,
                                   acl: String,
                                   dt: String,
                                   client: String): List<ResourceDomainModel?>

    /**
     * Result elements are nullable, so callers must filter before use.
     */
    suspend fun getSearchRecommendedItems(
        url: String, reg: String, acl: String, dt: String, client: String
    ): List<ResourceDomainModel?>

    /**
     * Returns a mutable ArrayList of non-null items rather than a read-only List, and needs only
     * url and query.
     */
    suspend fun getRecommendTiles(
        url: String, query: String
    ): ArrayList<ResourceDomainModel>

    /**
     * Same Pair shape as getPaginatedSearch but yields episodes and takes the extra pt argument
     * alongside seasonId.
     */
    suspend fun getPaginatedEpisodes(url: String,
                                   seasonId: String,
                                   pageNumber: Int,
                                   pageSize: Int,
                                   reg: String,
                                   acl: String,
                                   dt: String,
                                   client: String,
                                   pt: String): Pair<Int?, List<SeasonsModel.Season.Episode>>

    /**
     * A single lookup that may return null when no resource is produced.
     */
    suspend fun getContentById(url: String,
                               reg: String,
                               acl: String,
                               dt: String,
                               client: String): ResourceDomainModel?

    suspend fun getActionContentList(url: String,
                                     page: Int,
                                     pageSize: Int,
                                     reg: String,
                                     acl: String,
                                     dt: String,
                                     client: String): Pair<Int?, List<ResourceDomainModel?>>

    /**
     * The no-argument form reads settings without a request; getUserPreferences below fetches them
     * from a url with a type argument, and both return a nullable result.
     */
    suspend fun getUserPreference(): UserSettingsModel?

    suspend fun getUserPreferences(
        url: String, reg: String, acl: String, dt: String, client: String, type: String
    ): UserSettingsModel?

    suspend fun addProfile(url: String, addProfileRequest: AddProfileRequest): AddProfileResponse
    /**
     * Profile writes take a request body and return a non-null response.
     */
    suspend fun updateProfile(
        url: String, updateProfileRequest: UpdateProfileRequest
    ): UpdateProfileResponse

    /**
     * Returns a non-null response object, so the outcome of the PIN check has to be read from that
     * response.
     */
    suspend fun validatePin(
        url: String, validateParentalControlPINRequest: ValidateParentalControlPINRequest
    ): ValidateParentalControlPINResponse

    /**
     * Add takes a request body plus client; delete, below, takes only url and client, so the url
     * alone must identify the item to remove.
     */
    suspend fun addFavoriteItem(
        url: String, favoriteAddRequest: FavoriteAddRequest, client: String
    ): FavoriteAddDeleteResponse

    suspend fun deleteFavoriteItem(
        url: String, client: String
    ): FavoriteAddDeleteResponse

    suspend fun getFavoriteItem(
        url: String, client: String
    ): FavoriteResponse

    /**
     * The whole product list is nullable, distinct from an empty list.
     */
    suspend fun evergenGetProducts(
        url: String, evergenProductRequest: EvergenProductRequest
    ): List<EvergenProductsResponse.GetProductsResponseMessage.ProductsResponseMessage>?

    suspend fun getFavoriteListItem(
        url: String, pageNumber: Int, pageSize: Int, client: String
    ): FavoriteListResponse

    suspend fun getBookmarkListItem(
        url: String, client: String
    ): BookmarkListResponse

    /**
     * Four string arguments plus url; the response is nullable.
     */
    suspend fun geoLocation(
        url: String,
        client: String, device: String, location: String, lookup: String
    ): GeoLocationResponse?

    suspend fun getBookmarkItem(url: String, client: String): BookmarkResponse

    /**
     * Takes twelve arguments, including season and episode numbers as Int, and returns a list that
     * may contain nulls.
     */
    suspend fun getUpNext(
        url: String, genre: String, contentType: String, id: String,
        pageSize: Int, pn: String, snum: Int, epnum: Int,
        reg: String, acl: String, dt: String, client: String
    ): List<ResourceDomainModel?>

    /**
     * Returns the raw SeasonsResponse, unlike getPaginatedEpisodes, which returns mapped episodes
     * with a nullable Int.
     */
    suspend fun getSeasons(
        url: String, pageNumber: Int, pageSize: Int,
        reg: String, acl: String, dt: String, client: String
    ): SeasonsResponse

    suspend fun getEpisodes(
        url: String, seasonId: String, pageNumber: Int, pageSize: Int,
        reg: String, acl: String, dt: String, client: String
    ): EpisodeResponse

    /**
     * Creating a query and listing recent searches are separate calls; the list is paged by
     * pageNumber and pageSize.
     */
    suspend fun createSearchQuery(
        url: String, searchQueryRequest: SearchQueryRequest
    ): CreatedSearchQueryResponse

    suspend fun getRecentSearchList(
        url: String, pageNumber: Int, pageSize: Int
    ): RecentSearchResponse

    /**
     * Returns a non-null StoreFrontData for the given url.
     */
    suspend fun getStoreFront(url: String): StoreFrontData

    /**
     * These three return non-null strings and take no arguments.
     */
    suspend fun getGroup(): String
    suspend fun getRegion(): String
    suspend fun getCity(): String

    suspend fun evergenLogout(
        url: String, logoutRequest: LogoutRequest
    ): LogOutUserResponse

    /**
     * Reports only a Boolean, not the response body, so callers cannot inspect refreshed token
     * values from this result.
     */
    suspend fun evergenTokenRefresh(
        url: String, evergenTokenRefreshRequest: EvergenTokenRefreshRequest
    ): Boolean

    /**
     * Both arguments are nullable; the result maps String keys to attribute objects.
     */
    suspend fun getConfiguration(device: String?,client: String?): Map<String, ConfigResponse.Datum.Attr>
    /**
     * The suspend lookup; getLocalizedAsyncMessages below takes the same key but is not suspend,
     * so it can be called outside a coroutine.
     */
    suspend fun getLocalizedMessages(key: String): String
    fun getLocalizedAsyncMessages(key: String): String
    /**
     * Takes url and lang and returns the messages as a String-to-String map.
     */
    suspend fun updateLocalizedMessages(url: String, lang: String): Map<String, String>

    /**
     * Both logging calls return Unit: loger takes a list of entries, logerNew a single object.
     */
    suspend fun loger(json: List<MyLogObject>)
    suspend fun logerNew(json: MyLogNew)

    /**
     * Returns a non-null list of menu models and takes no arguments.
     */
    suspend fun getMenuItems(): List<MenuModel>

    /**
     * Subscription add and entitlement fetch both take an explicit url and request; the
     * entitlement result is nullable.
     */
    suspend fun addEvergenSubscription(
        url: String, evergentAddSubscriptionRequest: EvergentAddSubscriptionRequest
    ): EvergentAddSubscriptionResponse

    suspend fun evergenGetEntitlements(
        url: String, evergenGetEntitlementsRequest: EvergenGetEntitlementsRequest
    ): EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage?

    suspend fun evergenGetContact(
        url: String, evergenGetContactRequest: EvergenGetContactRequest
    ): EvergenGetContactResponse?

    suspend fun refreshCignalLinkedAccts(
        url: String, refresh: EvergenRefreshCignalLinkedAccounts
    ): EvergentRefreshCignalLinkedAccountResponse.RefreshCignalLinkedAcctsResponseMessage?

    suspend fun oauth(
        url: String,
        grantType: String,
        clientId: String,
        clientSecret: String,
        audience: String
    ): AuthTokenResponse

    /**
     * Remote fetch taking a url and request, as opposed to the no-argument
     * getEvergenAccountProfile above.
     */
    suspend fun requestEvergenAccountProfile(
        url: String, evergenAccountProfileRequest: EvergenAccountProfileRequest
    ): EvergenAccountProfileResponse.GetAccountProfileResponseMessage?

    suspend fun requestDeviceActivationCode(url: String, deviceActivationCodeRequest: DeviceActivationCodeRequest): DeviceActivationCodeModel

    /**
     * The payment-link, transaction-status and code calls below each take a url and request object
     * and return non-null responses.
     */
    suspend fun getEvergenPayTMQRPaymentLink(url: String, payTMQRPaymentLinkRequest: PayTMQRPaymentLinkRequest): PayTMQRPaymentLinkResponse

    /**
     * Key-based lookup returning a non-null String.
     */
    suspend fun getSystemConfigurationParamUse(key: String): String

    suspend fun getEvergenTransactionStatus(url: String, transactionStatusRequest: TransactionStatusRequest): TransactionStatusResponse

    suspend fun getEvergenUPICode(url: String, uPICodeRequest: UPICodeRequest): UPICodeResponse

    /**
     * Both VOD calls take a url plus request object and return non-null responses.
     */
    suspend fun getVodEntitlement(
        url: String, vodEntitlementsRequest: VodEntitlementsRequest
    ): VodEntitlementResponse

    suspend fun getVodCatalog(
        url: String, vodEntitlementsRequest: VodCatalogRequest
    ): VodCatalogResponse
}
