package tv.garrorel.app.presentation.watchList

import android.os.Looper
import android.view.View
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tv.garrorel.app.data.local.config.IEvergentToken
import tv.garrorel.app.databinding.ContinueVideoCardBinding
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.AddFavoriteUseCase
import tv.garrorel.app.domain.usecase.GetConfigurationUseCase
import tv.garrorel.app.domain.usecase.GetContinueWatchingItemsUseCase
import tv.garrorel.app.domain.usecase.OauthUseCase
import tv.garrorel.app.domain.usecase.RemoveFavoriteUseCase
import tv.garrorel.app.presentation.TvUserTest
import java.time.Duration

/** Signed in: "my videos" shows continue watching, watchlist and purchased; a title taken off the watchlist leaves its rail. */
class WatchListFragmentTest : TvUserTest() {

    @Test
    fun myVideosShowsTheThreeRailsAndDropsARemovedTitle() {
        val screen = mainScreen("subscriber")
        val main = screen.get()
        // The bookmark PUT below reads the token with !!, so this wait must see it set before
        // going on.
        until(10) { main.viewModelUser.selectedProfile.value != null && get<IEvergentToken>().xAuthorization != null }
        // toList collects the flow to its end, so the favourite is stored before the screen asks
        // for it.
        runBlocking { get<AddFavoriteUseCase>().execute("mv-1001").toList() }
        // The player SDK saves bookmarks with the user's platform token.
        OkHttpClient().newCall(Request.Builder().url(backend.baseUrl + "bm/user/bookmark/create")
            .header("X-Authorization", get<IEvergentToken>().xAuthorization!!)
            .put("""{"itemId":"mv-1003","offset":1200000}""".toRequestBody("application/json".toMediaType())).build()).execute().close()

        main.select("my videos")
        fun rails() = (main.shown() as? WatchListFragment)?.binding
        // Summing the three adapters waits for all rails at once. The 3 is one bookmark, one
        // favourite and one purchased title, which the final checks bear out by leaving purchased
        // at 1.
        until(10) { rails()?.let { (it.rvContinue.adapter?.itemCount ?: 0) + (it.rvFavorite.adapter?.itemCount ?: 0) + (it.purchasedList.adapter?.itemCount ?: 0) == 3 } == true }
        val rails = rails()!!
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), listOf(rails.rvContinue, rails.rvFavorite, rails.purchasedList).map { it.visibility })

        runBlocking { get<RemoveFavoriteUseCase>().execute("mv-1001").toList() }
        // The test relies on pause and resume to make the screen fetch its lists again, and on the
        // two-second idle to run what that posts.
        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        until(10) { rails.rvFavorite.adapter?.itemCount == 0 }
        // An emptied rail is hidden, while the purchased rail keeps its one title.
        assertEquals(View.GONE, rails.rvFavorite.visibility)
        assertEquals(1, rails.purchasedList.adapter!!.itemCount)
    }

    @Test
    fun aContinueCardWithNoSavedPositionShowsNoProgressBar() {
        val main = mainScreen("subscriber").get()
        until(10) { main.viewModelUser.selectedProfile.value != null && get<IEvergentToken>().xAuthorization != null }
        // Offset 0 is a bookmark with no saved position, unlike the first test's nonzero offset.
        OkHttpClient().newCall(Request.Builder().url(backend.baseUrl + "bm/user/bookmark/create")
            .header("X-Authorization", get<IEvergentToken>().xAuthorization!!)
            .put("""{"itemId":"mv-1003","offset":0}""".toRequestBody("application/json".toMediaType())).build()).execute().close()

        main.select("my videos")
        fun rails() = (main.shown() as? WatchListFragment)?.binding
        // childCount counts laid-out views, which the bind below needs; adapter itemCount alone
        // would not ensure a child exists.
        until(10) { rails()?.rvContinue?.childCount == 1 }
        assertEquals(View.GONE, ContinueVideoCardBinding.bind(rails()!!.rvContinue.getChildAt(0)).progress.visibility)
    }

    @Test
    fun continueWatchingWithNoContentLanguageEndsInAnError() = runBlocking {
        get<GetConfigurationUseCase>().execute().toList()
        get<OauthUseCase>().execute().toList()
        signIn("subscriber")
        assertEquals(listOf(NetworkResult.LoadingState, NetworkResult.Error("Something went wrong")),
            get<GetContinueWatchingItemsUseCase>().execute().toList())
    }
}
