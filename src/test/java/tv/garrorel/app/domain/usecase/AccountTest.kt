/*
 * Account tests against the local Backend, each starting with bootstrap and signIn. The
 * "subscriber" account covers contact, entitlements, VOD rights, the rental catalog, profile
 * storage, token refresh, watchlist, bookmarks, PIN and payment. The "basic" account covers an
 * account with no services, and logout. Flow-returning use cases are read through result().
 * GeVodEntitlementUseCase and GeVodCatalogUseCase are awaited directly, and their answer is cast
 * straight to Success.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.garrorel.app.TvStandInTest
import tv.garrorel.app.data.local.config.IEvergentToken
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage
import tv.garrorel.app.network.model.upi.VodEntitlementResponse

class AccountTest : TvStandInTest() {

    /**
     * Casts to Success, so any error result fails the calling test with a ClassCastException.
     * Returns only the response message.
     */
    private fun entitlements() =
        (get<GetEvergenEntitlementsUseCase>().execute(true).result() as NetworkResult.Success<GetEntitlementsResponseMessage>).data

    @Test
    fun activationSignsInAndTheSubscriberIsEntitled() = runBlocking {
        bootstrap()
        // After bootstrap alone no Evergen access token is held; signIn is what stores one.
        assertEquals(false, get<HasEvergenAccessTokenUseCase>().getEvergenAccessToken())
        signIn("subscriber")
        assertTrue(get<HasEvergenAccessTokenUseCase>().getEvergenAccessToken())
        val contact = (get<GetEvergenContactUseCase>().execute().result() as NetworkResult.Success).data
        // single() fails if the server returns zero contacts or more than one, so exactly one
        // contact entry is expected.
        assertEquals("Maya", contact.getContactResponseMessage!!.contactMessage!!.single()!!.firstName)
        // Exactly one service is expected, identified by its ovpSKU.
        assertEquals(listOf("urn:package:dtc:premium200"), entitlements().accountServiceMessage!!.map { it.ovpSKU })
        val vod = get<GeVodEntitlementUseCase>().execute(true) as NetworkResult.Success<VodEntitlementResponse>
        assertEquals(listOf("mv-1005"), vod.data.vodEntitlementResponseMessage!!.vodDetailsMessage!!.map { it.serviceID })
        // The rental catalog gives each title its own price, period and promotion.
        val rental = (get<GeVodCatalogUseCase>().execute(true) as NetworkResult.Success).data.vodCatalogResponseMessage!!.vodDetailsMessage!!.single()
        // retailPrice and rentalPeriod are compared as strings and promotionalPrice as a number. A
        // type change in the model breaks this equality even when the digits match.
        assertEquals(listOf("mv-1005", "199", "72", 99), listOf(rental.assetID, rental.retailPrice, rental.rentalPeriod, rental.promotions.single()!!.promotionalPrice))
        val profile = (get<GetEvergenAccountProfileUseCase>().execute(true).result() as NetworkResult.Success).data
        assertEquals(true, profile.subscriptionStatus)
        // The stored profile answers later asks without a request.
        backend.stop()
        assertEquals(profile, (get<GetEvergenAccountProfileUseCase>().execute().result() as NetworkResult.Success).data)
    }

    @Test
    fun accountWithoutSubscriptionHoldsNothingAndLogoutEndsTheSession() = runBlocking {
        bootstrap()
        signIn("basic")
        // An account without subscriptions gets an empty list, not null.
        assertEquals(emptyList<Any>(), entitlements().accountServiceMessage)
        assertEquals(NetworkResult.Success(true), get<LogOutUseCase>().execute().result())
        // The old Ums token is no longer a session: 401 becomes "Invalid Session".
        assertEquals(NetworkResult.ErrorAPI("401", "Invalid Session"), get<GetEvergenContactUseCase>().execute().result())
    }

    @Test
    fun umsTokenRefreshReplacesTheTokens() = runBlocking {
        bootstrap()
        signIn("subscriber")
        // The repository is resolved here so the stored token can be read directly before and
        // after the refresh.
        val repository = get<tv.garrorel.app.domain.repo.Repository>()
        val before = repository.getEvergenAccessToken()
        assertEquals(NetworkResult.Success(true), get<RefreshEvergenTokenUseCase>().execute().result())
        // Only inequality is checked: the refresh must store a different token, and a contact call
        // must then succeed with it.
        assertTrue(before != repository.getEvergenAccessToken())
        assertTrue(get<GetEvergenContactUseCase>().execute().result() is NetworkResult.Success)
    }

    @Test
    fun refreshedUmsTokensOutliveARestart() = runBlocking {
        bootstrap()
        signIn("subscriber")
        assertEquals(NetworkResult.Success(true), get<RefreshEvergenTokenUseCase>().execute().result())
        // A restart keeps only what the preferences hold; the server has retired the first refresh token.
        get<IEvergentToken>().setEvergentTokenData(null)
        // With both holders empty, the second refresh can succeed only with the refresh token
        // saved by the first refresh. The one from signIn would be refused.
        get<IEvergentToken>().setEvergentRefreshTokenData(null)
        assertEquals(NetworkResult.Success(true), get<RefreshEvergenTokenUseCase>().execute().result())
    }

    @Test
    fun watchlistAddListRemove() = runBlocking {
        bootstrap()
        signIn("subscriber")
        // The result is discarded. Only the call and its Success cast matter before the watchlist
        // calls.
        entitlements()
        assertEquals(NetworkResult.Success(true), get<AddFavoriteUseCase>().execute("mv-1001").result())
        // Membership is reported as Success(true) or Success(false), never as an error, both after
        // the add and after the remove.
        assertEquals(NetworkResult.Success(true), get<isFavoriteMovieUseCase>().execute("mv-1001").result())
        val list = (get<GetFavoriteItemsUseCase>().execute().result() as NetworkResult.Success).data
        assertEquals(listOf("The Long Road"), list.map { it.localizedName })
        assertEquals(NetworkResult.Success(true), get<RemoveFavoriteUseCase>().execute("mv-1001").result())
        assertEquals(NetworkResult.Success(false), get<isFavoriteMovieUseCase>().execute("mv-1001").result())
    }

    @Test
    fun bookmarksGiveTheOffsetAndContinueWatching() = runBlocking {
        bootstrap()
        signIn("subscriber")
        entitlements()
        // The player SDK saves bookmarks with the user's platform token.
        put("bm/user/bookmark/create", """{"itemId":"mv-1003","offset":1200}""", get<IEvergentToken>().xAuthorization!!)
        // Reads back the 1200 sent by the raw PUT, so the offset must pass through the server
        // unchanged.
        assertEquals(1200, (get<GetOffsetUseCase>().execute("mv-1003").result() as NetworkResult.Success).data!!.offset)
        val rail = (get<GetContinueWatchingItemsUseCase>().execute().result() as NetworkResult.Success).data
        // Continue watching holds only the bookmarked item, shown by its catalog title.
        assertEquals(listOf("Paper Kites"), rail.map { it!!.localizedName })
    }

    @Test
    fun parentalPinAndPaymentsAreCheckedByTheServer() = runBlocking {
        bootstrap()
        signIn("subscriber")
        // A wrong PIN is Success(false), not an error; the server accepts "1234" for this account.
        assertEquals(NetworkResult.Success(false), get<ValidateParentPinUseCase>().execute("0000").result())
        assertEquals(NetworkResult.Success(true), get<ValidateParentPinUseCase>().execute("1234").result())
        // A store receipt the server cannot verify buys nothing.
        val order = get<AddSubscriptionUseCase>().execute(transactionID = "GPA.1", appServiceID = "SVC-PREMIUM").result()
        // The refusal is an ErrorAPI, so it comes from the server's answer rather than a failed
        // request.
        assertTrue(order is NetworkResult.ErrorAPI)
    }
}
