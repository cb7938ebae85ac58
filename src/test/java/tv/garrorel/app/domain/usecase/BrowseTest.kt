/*
 * Browsing tests that need only bootstrap, with no sign-in. They cover the store front and its
 * saved menu, paged containers, a series with seasons and up-next, and search with its history.
 * The store front call must come first, since the menu is read afterwards. The sfid and tid of
 * menu[0] select the containers.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.garrorel.app.TvStandInTest
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel

class BrowseTest : TvStandInTest() {

    @Test
    fun storeFrontSavesTheMenuAndContainersComePaged() = runBlocking {
        bootstrap()
        assertTrue(get<GetStoreFrontUseCase>().execute().result() is NetworkResult.Success)
        // first() keeps only the first emission of the menu flow.
        val menu = get<GetMenuItemsUseCase>().execute().first()
        assertEquals(listOf("all", "movies", "shows", "login", "subscribe"), menu.map { it.alias })

        val containers = get<GetContainersByPageUseCase>()
        // Page 1 with page size 4. The pair's first value is the total count, 6, and its second
        // holds the first four containers.
        val first = containers.execute(1, 4, menu[0].sfid, menu[0].tid)!!
        assertEquals(6, first.first)
        assertEquals(listOf("Featured", "New releases", "Free to watch", "Series"), first.second.map { it.name })
        // Page 2 with size 4 holds the remaining 6 - 4 = 2 containers.
        val last = containers.execute(2, 4, menu[0].sfid, menu[0].tid)!!
        assertEquals(listOf("Drama", "Action and thrillers"), last.second.map { it.name })
        // The first card of the third container, "Free to watch", must be The Long Road and must
        // carry isFreeContent.
        val card = first.second[2].resources!!.first() as ResourceDomainModel
        assertEquals("The Long Road", card.localizedName)
        assertTrue(card.isFreeContent)
    }

    @Test
    fun seriesSeasonsAndEpisodesAndUpNext() = runBlocking {
        bootstrap()
        val series = (get<GetSeriesUseCase>().execute("island-kitchen", "tvseries").result() as NetworkResult.Success).data
        assertEquals("sr-2001", series.movieId)
        assertEquals(listOf("Season 1", "Season 2"), series.seasons.map { it.name })
        assertEquals(listOf(1, 2, 3), series.seasons[1].episodes!!.map { it.episodeNumber })
        val next = (get<GetUpNextUseCase>().execute("ep-2001-103", "episode", "Food", 1, 3, "1").result() as NetworkResult.Success).data
        // Up next after ep-2001-103 moves on to ep-2001-201.
        assertEquals("ep-2001-201", next.id)
        // An unknown slug comes back as an Error result, not an exception.
        assertTrue(get<GetSeriesUseCase>().execute("no-such-show", "tvseries").result() is NetworkResult.Error)
    }

    @Test
    fun searchFindsByTermAndKeepsTheHistory() = runBlocking {
        bootstrap()
        val found = (get<SearchItemsUseCase>().execute("harbor").result() as NetworkResult.Success).data
        assertEquals(listOf("mv-1002"), found.map { it.id })
        // CreateSearchQueryUseCase writes the history, and the recent list then holds exactly that
        // one term.
        assertTrue(get<CreateSearchQueryUseCase>().execute("harbor").result() is NetworkResult.Success)
        val history = (get<GetRecentSearchListUseCase>().execute().result() as NetworkResult.Success).data
        assertEquals(listOf("harbor"), history.items!!.map { it!!.text })
    }
}
