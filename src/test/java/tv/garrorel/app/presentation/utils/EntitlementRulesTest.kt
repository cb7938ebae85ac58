/*
 * Checks primaryButtonText for three catalog movies as seen by a guest, the subscriber and the
 * basic account. movie reads the store front, finds the "movies" menu tab and picks the resource
 * by id from that tab's single container. button gathers entitlements and the account profile only
 * when signed in, passing null otherwise, together with the play offset and the two use cases
 * primaryButtonText needs. The localization module loaded before each test supplies the texts
 * compared.
 */
package tv.garrorel.app.presentation.utils

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.koin.core.context.loadKoinModules
import tv.garrorel.app.TvStandInTest
import tv.garrorel.app.di.localizationModule
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.usecase.GeVodEntitlementUseCase
import tv.garrorel.app.domain.usecase.GetContainersByPageUseCase
import tv.garrorel.app.domain.usecase.GetMenuItemsUseCase
import tv.garrorel.app.domain.usecase.GetStoreFrontUseCase
import tv.garrorel.app.domain.usecase.GetEvergenAccountProfileUseCase
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase

/** The primary button of a card or details page, from the account's entitlements at the stand-in UMS. */
class EntitlementRulesTest : TvStandInTest() {

    @Before
    fun messages() = loadKoinModules(localizationModule)

    /** A movie as the "movies" tab's row delivers it from the stand-in catalog. */
    private fun movie(id: String): ResourceDomainModel = runBlocking {
        // The store front is loaded before the menu is read.
        get<GetStoreFrontUseCase>().execute().result()
        // Throws NoSuchElementException if no tab has the alias "movies".
        val tab = get<GetMenuItemsUseCase>().execute().first().first { it.alias == "movies" }
        // single() requires the page to hold exactly one container; first throws if the id is not
        // in it.
        get<GetContainersByPageUseCase>().execute(1, 4, tab.sfid, tab.tid)!!.second.single().resources!!
            .map { it as ResourceDomainModel }.first { it.id == id }
    }
    /**
     * lazy defers the catalog reads until first use inside a test, after bootstrap(); a plain
     * initializer would run when the test class is constructed.
     */
    private val free by lazy { movie("mv-1001") }
    private val premium by lazy { movie("mv-1002") }
    private val rental by lazy { movie("mv-1005") }

    private fun button(resource: ResourceDomainModel, loggedIn: Boolean, offset: Int = 0) = runBlocking {
        // A guest gets null entitlements and profile, and loggedIn = false goes along with them.
        val entitlements = if (loggedIn) (get<GetEvergenEntitlementsUseCase>().execute(true).result() as NetworkResult.Success).data.accountServiceMessage else null
        val profile = if (loggedIn) (get<GetEvergenAccountProfileUseCase>().execute(true).result() as NetworkResult.Success).data else null
        primaryButtonText(resource, offset, entitlements, profile, loggedIn, get<GeVodEntitlementUseCase>(), get<GetLocalizedMessageUseCase>())
    }

    @Test
    fun guestIsAskedToLogInEvenForFreeContent() {
        bootstrap()
        // Even free content asks a guest to log in.
        assertEquals("Login to watch", button(free, loggedIn = false))
        assertEquals("Login to watch", button(premium, loggedIn = false))
    }

    @Test
    fun subscriberPlaysPremiumAndRentalAndContinuesFromOffset() {
        bootstrap()
        signIn("subscriber")
        assertEquals("Start watching", button(premium, loggedIn = true))
        // A nonzero offset turns the start text into the continue text for the same movie.
        assertEquals("Continue btn", button(premium, loggedIn = true, offset = 120))
        assertEquals("Start watching", button(rental, loggedIn = true))
    }

    @Test
    fun accountWithoutSubscriptionGetsFreeOnlyAndIsOfferedPremiumOrPayment() {
        bootstrap()
        signIn("basic")
        assertEquals("Start watching", button(free, loggedIn = true))
        assertEquals("Get Premium", button(premium, loggedIn = true))
        // Without a subscription, free content plays, premium offers the plan and the rental asks
        // for payment.
        assertEquals("Pay to play", button(rental, loggedIn = true))
    }
}
