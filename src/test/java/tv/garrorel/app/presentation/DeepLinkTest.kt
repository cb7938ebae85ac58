/*
 * Drives IDeeplinkManager, resolved from Koin, with ACTION_VIEW intents. A tab link chooses from a
 * given menu list and reports the choice through a callback. Content and play links need a
 * prepared session, and they hand NetworkResult values to their callbacks. manager() loads an
 * INewRelicUtil binding over the no-op INewRelic before resolving, so the binding is in the
 * context when the manager is created.
 */
package tv.garrorel.app.presentation

import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import tv.garrorel.app.domain.model.MenuModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.usecase.GetConfigurationUseCase
import tv.garrorel.app.domain.usecase.GetLocationUseCase
import tv.garrorel.app.domain.usecase.OauthUseCase
import tv.garrorel.app.domain.usecase.SetContentLanguageUseCase
import tv.garrorel.app.domain.usecase.SetViewingLanguageUseCase
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetContactResponse
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.presentation.deeplink.IDeeplinkManager
import tv.garrorel.app.presentation.utils.new_relic.INewRelic
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil
import tv.garrorel.app.presentation.utils.new_relic.NewRelicUtil

/** A tab link picks the menu tab, a content link resolves the title from the stand-in catalog. */
class DeepLinkTest : ShellTest() {

    /** Analytics sink: the manager that records to New Relic is not in the build yet. */
    private val noRelic = object : INewRelic {
        // Every callback is empty, so analytics calls made while resolving links have no effect
        // and need no setup.
        override fun appStart() {}
        override fun appForeground() {}
        override fun appBackground() {}
        override fun login() {}
        override fun logout() {}
        override fun reset() {}
        override fun createProfile() {}
        override fun updateProfile() {}
        override fun sendAPPEvent(map: Map<String, Any>, eventName: String) {}
        override fun setEntitlements(entitlements: List<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage.AccountServiceMessage>?) {}
        override fun setProfile(profile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?) {}
        override fun setUser(accountProfileResponseMessage: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?) {}
        override fun setAppStartupTime(timeStamp: Long) {}
        // The timing fields and pageID are plain mutable properties that start at 0 or empty.
        override var timeToSplash = 0L
        override var timeToAppConfig = 0L
        override var timeToStartAppConfig = 0L
        override var timeToStartStorefront = 0L
        override var timeToLoadStorefront = 0L
        override var pageID = ""
    }

    /**
     * The URL becomes the intent's data, which is what the resolvers are given.
     */
    private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    private fun manager(): IDeeplinkManager {
        // Adds this definition to the context that startStandIn created before the manager is
        // requested.
        loadKoinModules(module { single<INewRelicUtil> { NewRelicUtil(noRelic) } })
        return GlobalContext.get().get()
    }

    @Test
    fun tabLinkSelectsTheMenuTab() = runBlocking {
        // Arguments follow the constructor order. The path segment "movies" must select the entry
        // whose name is Movies.
        val menu = listOf(MenuModel("sf", "t1", "Home", "all"), MenuModel("sf", "t2", "Movies", "movies"))
        var picked: MenuModel? = null
        // picked stays null if no entry matches, and the assertion below then fails.
        manager().tabDeeplinkResolver(link("https://www.watchapp.example/tab/movies"), menu) { picked = it }
        assertEquals("Movies", picked?.name)
    }

    /**
     * Runs the same steps as bootstrap plus a location lookup. Each flow is collected to its end
     * without checking its results.
     */
    private suspend fun prepareSession() {
        val koin = GlobalContext.get()
        koin.get<SetContentLanguageUseCase>().execute("en")
        koin.get<SetViewingLanguageUseCase>().execute("en")
        koin.get<GetConfigurationUseCase>().execute().collect {}
        koin.get<OauthUseCase>().execute().collect {}
        koin.get<GetLocationUseCase>().execute().collect {}
    }

    @Test
    fun contentLinkResolvesTheTitle() = runBlocking {
        prepareSession()
        val results = mutableListOf<NetworkResult<ResourceDomainModel?>>()
        // The callback may run more than once. Every result is kept, and only the last one is
        // checked, as result() does.
        manager().cardDeeplinkResolver(link("https://www.watchapp.example/movie/the-long-road")) { results += it }
        assertEquals("The Long Road", (results.last() as NetworkResult.Success).data?.localizedName)
    }

    @Test
    fun aSeriesPlayLinkResolvesAnEpisodeOfTheSeries() = runBlocking {
        prepareSession()
        val results = mutableListOf<NetworkResult<ResourceDomainModel?>>()
        // The player link names the series, yet the result must be an episode: BrowseTest shows
        // this series' episode ids start with ep-2001-.
        manager().cardToPlayDeeplinkResolver(link("https://www.watchapp.example/player/tvseries/island-kitchen")) { results += it }
        val played = (results.last() as NetworkResult.Success).data?.id
        // The message carries the resolved id, so a failure shows what was played.
        assertTrue("played $played", played.orEmpty().startsWith("ep-2001-"))
    }
}
