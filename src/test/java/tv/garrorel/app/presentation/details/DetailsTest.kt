package tv.garrorel.app.presentation.details

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.garrorel.app.R
import tv.garrorel.app.databinding.VhDetailsBinding
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetContentByNameUseCase
import tv.garrorel.app.domain.usecase.isFavoriteMovieUseCase
import tv.garrorel.app.presentation.TvUserTest
import tv.garrorel.app.presentation.details.presentation.DetailsFragment
import tv.garrorel.app.presentation.playback.PlayerActivity
import java.time.Duration

/** J8: a series' details page: metadata, seasons and episodes; a guest is sent to sign in, a subscriber plays and keeps a watchlist. */
class DetailsTest : TvUserTest() {

    private fun open(name: String, type: String): Pair<DetailsActivity, VhDetailsBinding> {
        val item = runBlocking { (get<GetContentByNameUseCase>().execute(name, type).toList().last() as NetworkResult.Success).data }
        val details = Robolectric.buildActivity(DetailsActivity::class.java, Intent().putExtra(DETAILS_ACTIVITY_EXTRA_ITEM, item)).setup().get()
        var page: VhDetailsBinding? = null
        until(10) {
            // The page waits a moment (on the main thread's clock) before it asks for the first season's episodes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            page = (details.supportFragmentManager.findFragmentById(R.id.details_fragment) as? DetailsFragment)?.binding
            (page?.rvSeasons?.adapter?.itemCount ?: 0) > 0 && (page?.rvEpisodes?.adapter?.itemCount ?: 0) > 0 &&
                page?.tvWatch?.visibility == View.VISIBLE
        }
        settle()
        return details to page!!
    }

    private fun favourite() = runBlocking { get<isFavoriteMovieUseCase>().execute("sr-2001").toList().last() }

    @Test
    fun guestSignsInFirstAndASubscriberPlaysAndKeepsAWatchlist() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "tv-device-7")
        bootstrap()
        val (guestScreen, guest) = open("island-kitchen", "tvseries")
        assertEquals("ISLAND KITCHEN", guest.tvShowTitle.text.toString())
        assertEquals("Series", guest.txtContentType.text.toString())
        assertEquals("A cook travels from island to island.", guest.tvShowDescription.text.toString())
        assertEquals("Start watching", guest.tvWatch.text.toString())
        assertEquals(View.GONE, guest.tvWatchlistContainer.visibility)
        guest.tvWatch.performClick()
        until { guestScreen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(guestScreen).resultCode)
        assertTrue(shadowOf(guestScreen).resultIntent.hasExtra(DETAILS_ACTIVITY_ACTION_LOGIN))

        signIn("subscriber")
        val (memberScreen, member) = open("island-kitchen", "tvseries")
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
}
