package tv.garrorel.app.presentation.details

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import backend.bookmarks
import com.ixletor.vstb7.player.awaitUntil
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ItemEpisodeViewBinding
import tv.garrorel.app.databinding.VhDetailsBinding
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCase
import tv.garrorel.app.domain.usecase.isFavoriteMovieUseCase
import tv.garrorel.app.presentation.TvUserTest
import tv.garrorel.app.presentation.details.presentation.DetailsFragment
import tv.garrorel.app.presentation.playback.PlayerActivity

/** A series' details page: metadata, seasons and episode cards (play or lock marks by the account: a guest and a basic account have all but the first locked); a guest is sent to sign in, a subscriber plays and keeps a watchlist, a picked episode plays; a movie plays by its purchase type and the account, and once bookmarked from the bookmark or again from the start. */
class DetailsTest : TvUserTest() {

    /** A series' details once its seasons and episode cards show and its play button reads [watch]. */
    private fun open(name: String, type: String, watch: String) =
        details(name, type) { (it.rvSeasons.adapter?.itemCount ?: 0) > 0 && it.rvEpisodes.childCount > 0 && it.tvWatch.text.toString() == watch }

    /** The mark each episode card the list lays out (the first two fit) draws: "play" or "lock" when only that one shows and has an image. */
    private fun marks(page: VhDetailsBinding) = (0 until page.rvEpisodes.childCount).map { ItemEpisodeViewBinding.bind(page.rvEpisodes.getChildAt(it)) }.map {
        listOf("play" to it.playIcon, "lock" to it.imvLockIcon).filter { (_, mark) -> mark.visibility == View.VISIBLE && mark.drawable != null }.joinToString { it.first }
    }

    private fun favourite() = runBlocking { get<isFavoriteMovieUseCase>().execute("sr-2001").toList().last() }

    @Test
    fun guestSignsInFirstAndASubscriberPlaysAndKeepsAWatchlist() {
        signedIn(null)
        val (guestScreen, guest) = open("island-kitchen", "tvseries", "Login to watch")
        assertEquals("ISLAND KITCHEN", guest.tvShowTitle.text.toString())
        assertEquals("Series", guest.txtContentType.text.toString())
        assertEquals("A cook travels from island to island.", guest.tvShowDescription.text.toString())
        assertEquals(View.GONE, guest.tvWatchlistContainer.visibility)
        // A guest sees every episode of the season but the first locked.
        val season = (guestScreen.supportFragmentManager.findFragmentById(R.id.details_fragment) as DetailsFragment).viewModel.episodes.value!!
        assertEquals(listOf(false, true, true), season.map { it.isLocked })
        until { marks(guest) == listOf("play", "lock") }
        guest.tvWatch.performClick()
        until { guestScreen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(guestScreen).resultCode)
        assertTrue(shadowOf(guestScreen).resultIntent.hasExtra(DETAILS_ACTIVITY_ACTION_LOGIN))

        signIn("subscriber")
        val (memberScreen, member) = open("island-kitchen", "tvseries", "Start watching")
        until { marks(member) == listOf("play", "play") }
        assertEquals(View.VISIBLE, member.tvWatchlistContainer.visibility)
        member.tvWatchlistContainer.performClick()
        until { favourite() == NetworkResult.Success(true) }
        settle()
        member.tvWatchlistContainer.performClick()
        until { favourite() == NetworkResult.Success(false) }
        member.tvWatch.performClick()
        until { shadowOf(memberScreen).peekNextStartedActivityForResult() != null }
        val play = shadowOf(memberScreen).nextStartedActivityForResult.intent
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
    }

    /** What pressing a movie's play button leads to: the player or the dialog shown instead. */
    private fun play(movie: String): String {
        val (screen, page) = details(movie, "movie")
        page.tvWatch.performClick()
        var next: String? = null
        until {
            next = next ?: shadowOf(screen).nextStartedActivityForResult?.intent?.component?.className?.substringAfterLast('.')
                ?: screen.supportFragmentManager.fragments.firstOrNull { it is DialogFragment }?.javaClass?.simpleName
            next != null
        }
        return next!!
    }

    @Test
    fun aSubscriberPlaysAPremiumMovieAndTheRentedOne() {
        signedIn("subscriber")
        assertEquals("PlayerActivity", play("the-last-ferry"))
        assertEquals("PlayerActivity", play("monsoon-city"))
    }

    @Test
    fun aBasicAccountPlaysAFreeMovieAndIsShownTheSubscribeAndRentDialogsOtherwise() {
        signedIn("basic")
        assertEquals("PlayerActivity", play("the-long-road"))
        assertEquals("SubscriptionInfoDialogFragment", play("the-last-ferry"))
        assertEquals("UpgradeDialogFragment", play("monsoon-city"))
    }

    @Test
    fun aSeasonShowsItsEpisodeCardsAndAPickedEpisodePlays() {
        signedIn("basic")
        val (screen, page) = open("island-kitchen", "tvseries", "Get Premium")
        // The seasons are listed latest first; focusing one shows its episodes.
        page.rvSeasons.getChildAt(1).requestFocus()
        fun card(i: Int) = ItemEpisodeViewBinding.bind(page.rvEpisodes.getChildAt(i))
        // Its first episode is free; the others need the premium package the basic account lacks.
        until { card(0).title.text.toString() == "Island Kitchen S1 E1" && marks(page) == listOf("play", "lock") }
        card(0).root.performClick()
        until { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val play = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        assertEquals("ep-2001-101", play.getParcelableExtra<ResourceDomainModel>(PlayerActivity.EXTRA_MEDIA)!!.id)
    }

    @Test
    fun aBookmarkedMovieOffersPlayAgainFromTheStart() {
        signedIn("subscriber")
        // Watched to 20 s; the home has fetched the entitlements and with them the platform token bookmarks are kept under.
        runBlocking { get<GetEvergenEntitlementsUseCase>().execute().toList() }
        backend.bookmarks("subscriber")["mv-1003"] = mutableMapOf("itemId" to "mv-1003", "offset" to 20_000L)
        val (screen, page) = details("paper-kites", "movie") { it.tvPlayAgain.visibility == View.VISIBLE }
        page.tvWatch.performClick()
        until { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val resume = shadowOf(screen).nextStartedActivityForResult.intent
        page.tvPlayAgain.performClick()
        until { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val play = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        assertEquals(0, play.getIntExtra(PlayerActivity.EXTRA_OFFSET, -1))
        // Continue starts the player at the bookmark.
        assertTrue(startsAt(resume) >= 20_000)
    }

    /** The position of the player [intent] opens once it first advances. */
    private fun startsAt(intent: Intent): Long {
        val screen = Robolectric.buildActivity(PlayerActivity::class.java, intent).also { it.get().setTheme(R.style.AppTheme) }.setup()
        awaitUntil(what = "playing") { (screen.get().player?.currentTimeInWindowMs ?: 0) > 0 }
        return screen.get().player!!.currentTimeInWindowMs.also { screen.pause().stop().destroy() }
    }
}
