/*
 * Runs SearchFragment inside a BrowseHost activity, with screenModules loaded into Koin before
 * each test. Each test swaps the fragment into the main browse container and looks up its views by
 * id. It then types through the on-screen keyboard with press and advances the main Looper's clock
 * so work posted after typing can run. The first test covers the popular list, a matching term,
 * and then a cleared field with a term that matches nothing. The second test checks that the
 * keyboard still works after the fragment's view is destroyed and rebuilt through the back stack.
 */
package tv.garrorel.app.presentation.search

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tv.garrorel.app.R
import tv.garrorel.app.TvStandInTest
import tv.garrorel.app.presentation.browse.BrowseHost
import tv.garrorel.app.presentation.browse.idleUntil
import tv.garrorel.app.presentation.browse.press
import tv.garrorel.app.presentation.browse.screenModules
import tv.garrorel.app.presentation.search.presentation.SearchFragment

/** Popular titles first; typing on the on-screen keyboard searches the term; the results header names the term; a term with no match shows "not found". */
class SearchFragmentTest : TvStandInTest() {

    /**
     * Runs before every test, so SearchFragment's dependencies resolve in each one.
     */
    @Before
    fun screens() = loadKoinModules(screenModules())

    @Test
    fun typedTermFindsTitlesAndUnknownTermIsNotFound() {
        bootstrap()
        val host = Robolectric.buildActivity(BrowseHost::class.java).setup().get()
        // commitNow creates the fragment's view synchronously, so the findViewById calls below
        // return views; with a plain commit they would be null until the looper ran and the !!
        // would throw.
        host.supportFragmentManager.beginTransaction().replace(R.id.main_browse_fragment, SearchFragment()).commitNow()
        val keyboard = host.findViewById<ViewGroup>(R.id.keyboard)!!
        val results = host.findViewById<RecyclerView>(R.id.rv_search_results)!!
        val popular = host.findViewById<TextView>(R.id.tv_popular_searches)!!
        // Before any typing, the popular header is visible and the list holds 3 entries.
        idleUntil { popular.visibility == View.VISIBLE && results.adapter?.itemCount == 3 }
        assertEquals("Title", popular.text.toString())
        "harbor".forEach { keyboard.press(it.toString()) }
        // The field echoes each pressed key as given, in lower case, because shift was never
        // pressed.
        assertEquals("harbor", host.findViewById<TextView>(R.id.et_search)!!.text.toString())
        // Moves the main looper's clock 800 ms ahead so delayed main-thread work posted by the
        // last key press runs; idleUntil alone may not advance the clock that far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        idleUntil { (results.adapter?.itemCount ?: 0) > 0 && results.visibility == View.VISIBLE }
        assertEquals(1, results.adapter!!.itemCount)
        // The header quotes the term in upper case: typing "harbor" gives "Results for
        // \"HARBOR\"".
        assertEquals("Results for \"HARBOR\"", host.findViewById<TextView>(R.id.tv_search_results)!!.text.toString())

        // Clearing first makes the next term "zzz" instead of "harborzzz".
        keyboard.findViewById<View>(R.id.btn_clear_all)!!.performClick()
        "zzz".forEach { keyboard.press(it.toString()) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        val notFound = host.findViewById<TextView>(R.id.tv_search_results_not_found)!!
        idleUntil { notFound.visibility == View.VISIBLE }
        assertEquals("Not found", notFound.text.toString())
        // A term with no match hides the results list entirely as well as showing the text.
        assertEquals(View.GONE, results.visibility)
    }

    @Test
    fun backOnTheScreenShiftCapitalizesAndResultsShow() {
        bootstrap()
        val host = Robolectric.buildActivity(BrowseHost::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().replace(R.id.main_browse_fragment, SearchFragment()).commitNow()
        // Waits for the popular list so the fragment has finished loading before shift is pressed
        // on its first view.
        idleUntil { host.findViewById<RecyclerView>(R.id.rv_search_results)!!.adapter?.itemCount == 3 }
        host.findViewById<View>(R.id.btn_shift)!!.performClick()
        // Another screen covers search; Back brings it back with a new view.
        host.supportFragmentManager.beginTransaction().replace(R.id.main_browse_fragment, Fragment()).addToBackStack(null).commit()
        // Runs the pending replace, which destroys the search fragment's view before the pop
        // recreates it.
        shadowOf(Looper.getMainLooper()).idle()
        host.supportFragmentManager.popBackStack()
        shadowOf(Looper.getMainLooper()).idle()

        // Looked up again because views found before the pop belong to the destroyed view.
        val keyboard = host.findViewById<ViewGroup>(R.id.keyboard)!!
        keyboard.findViewById<View>(R.id.btn_shift)!!.performClick()
        keyboard.press("H")
        // Shift, "H", shift and "arbor" are meant to type "Harbor" on the new view.
        keyboard.findViewById<View>(R.id.btn_shift)!!.performClick()
        "arbor".forEach { keyboard.press(it.toString()) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        val results = host.findViewById<RecyclerView>(R.id.rv_search_results)!!
        idleUntil { results.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, results.visibility)
        // One match, the same count the lower-case term gave in the first test.
        assertEquals(1, results.adapter!!.itemCount)
    }
}
