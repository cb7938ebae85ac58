/*
 * Drives MainActivity through TvUserTest's helpers: each test signs a device in to an account or
 * leaves it a guest, builds the screen, then polls with until, which drains the main looper every
 * 20 ms and fails after its timeout. Menu rows are pressed with select, and what the screen shows
 * is read from the main_browse_fragment container through shown.
 */
package tv.garrorel.app.presentation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import tv.garrorel.app.presentation.action.ActionActivity
import tv.garrorel.app.presentation.action.ActionItemCardAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.garrorel.app.R
import tv.garrorel.app.presentation.browse.presentation.DashFragment
import tv.garrorel.app.presentation.menu.presenter.MenuItemsAdapter
import tv.garrorel.app.presentation.movie.MovieFragment
import tv.garrorel.app.presentation.subscription.SubscriptionInfoDialogFragment

/** The main shell, sign-in into it, genre links and the "subscribe" info: MainActivity with its side menu from the stand-in store front. */
class MainShellTest : TvUserTest() {

    @Test
    fun menuListsTheStoreFrontTabsAndSelectingOneSwitchesTheTab() {
        val main = mainScreen("subscriber").get()
        // The first home gets up to 10 s, while later waits use until's 5 s default.
        until(10) { main.shown() is DashFragment }
        // The menu lays its rows out by itself beside the home rows.
        until { (main.findViewById<RecyclerView>(R.id.rv_menu_items)?.childCount ?: 0) > 0 }
        main.select("movies")
        until { main.shown() is MovieFragment }
        assertEquals("tab-movies", main.shown()!!.requireArguments().getString("tid"))
        val menu = main.findViewById<RecyclerView>(R.id.rv_menu_items)!!.adapter as MenuItemsAdapter
        val aliases = menu.differ.currentList.map { it.alias }
        // The store front's tabs carry the aliases the tab links look for; the menu adds Search and My Videos once itself.
        assertTrue(aliases.containsAll(listOf("all", "movies", "shows")))
        // [1, 1] means each of the two entries appears exactly once, neither missing nor added
        // twice.
        assertEquals(listOf(1, 1), listOf("search", "my videos").map { a -> aliases.count { it == a } })
    }

    @Test
    fun menuListedBeforeTheScreenFirstResumesShowsOnResume() {
        signedIn("subscriber")
        // The screen is started but covered, so its menu's list arrives before it first resumes.
        val screen = Robolectric.buildActivity(MainActivity::class.java).create().start()
        until(10) { screen.get().viewModelNavigationMenu.getListMenuItem().value.any { it.alias == "movies" } }
        // pass(1) runs 20 rounds of 50 ms wall time and 50 ms looper time, so main-thread work
        // delayed by up to a second also runs before the resume.
        pass(1)
        screen.postCreate(null).resume().visible().get().select("movies")
        until { screen.get().shown() is MovieFragment }
    }

    /** Lets [seconds] go by on the main thread's clock as on a device. */
    private fun pass(seconds: Int) = repeat(seconds * 20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    @Test
    fun signingInOnTheCodeScreenBuildsTheHomeOnceAndAnotherTabStays() {
        val main = mainScreen(null).get()
        var homes = 0
        // The false flag counts only fragments of this manager, not those nested in child
        // fragments.
        main.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) { if (f is DashFragment) homes++ }
        }, false)
        // Reads the activation code shown on the guest screen; orEmpty turns a missing view or
        // text into an empty string, which keeps the next wait polling.
        fun code() = main.findViewById<TextView>(R.id.text_code_lg_qr)?.text?.toString().orEmpty()
        until(10) { code().isNotEmpty() }
        activate(code(), "subscriber")
        until(20) { main.shown() is DashFragment }
        pass(3)
        // Up to two home creations pass; more means sign-in rebuilt the home repeatedly.
        assertTrue("home built $homes times", homes <= 2)
        main.select("movies")
        until { main.shown() is MovieFragment }
        // Two more seconds of looper time must not bring a late home back over the movies tab.
        pass(2)
        assertTrue(main.shown() is MovieFragment)
    }

    @Test
    fun aGenreLinkOpensTheGenresGrid() {
        signedIn("subscriber")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.watchapp.example/genre/drama"))
        val main = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
        // peek leaves the intent queued, so nextStartedActivity on the next line can still take it
        // to build ActionActivity.
        until(10) { shadowOf(main).peekNextStartedActivity()?.component?.className == ActionActivity::class.java.name }
        val grid = Robolectric.buildActivity(ActionActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val rows = grid.findViewById<RecyclerView>(R.id.rv_action)!!
        until(10) { (rows.adapter?.itemCount ?: 0) > 0 }
        // The adapter's list must hold exactly these three titles, in this order.
        assertEquals(listOf("The Long Road", "The Last Ferry", "Quiet Tides"), (rows.adapter as ActionItemCardAdapter).list.map { it.localizedName })
    }

    @Test
    fun subscribeShowsTheInfoDialogUntilOk() {
        val main = mainScreen("basic").get()
        main.select("subscribe")
        val tag = SubscriptionInfoDialogFragment::class.java.simpleName
        fun dialog() = (main.supportFragmentManager.findFragmentByTag(tag) as? SubscriptionInfoDialogFragment)?.dialog
        // The dialog is found by its class's simple name as the tag; the wait ends once its info
        // text is filled.
        until { dialog()?.findViewById<TextView>(R.id.info_text)?.text?.isNotEmpty() == true }
        assertEquals("Plive", dialog()!!.findViewById<TextView>(R.id.info_text)!!.text.toString())
        // Pressing the yes button must dismiss the dialog, so its fragment leaves the manager.
        dialog()!!.findViewById<Button>(R.id.button_yes)!!.performClick()
        until { main.supportFragmentManager.findFragmentByTag(tag) == null }
    }

    @Test
    fun exclusiveInfoKeepsItsMessageAfterRecreation() {
        bootstrap()
        val screen = Robolectric.buildActivity(Host::class.java).setup()
        // The fragment gets "exclusive" through its constructor; recreate then destroys and
        // rebuilds the activity, so the message must still show in the fragment the manager
        // restores under the tag "info".
        SubscriptionInfoDialogFragment("exclusive").show(screen.get().supportFragmentManager, "info")
        settle()
        screen.recreate()
        settle()
        val dialog = (screen.get().supportFragmentManager.findFragmentByTag("info") as SubscriptionInfoDialogFragment).dialog!!
        assertEquals("Exclusive error message", dialog.findViewById<TextView>(R.id.info_text)!!.text.toString())
    }
}
