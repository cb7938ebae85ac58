/*
 * Places an ActionFragment in BrowseHost's container with a one-item content list and a title, and
 * waits for its grid to fill from the backend's collection route. The tests then check the grid's
 * size and title, which card a click hands to cardSelect, and that a changed card is redrawn.
 */
package tv.garrorel.app.presentation.action

import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import tv.garrorel.app.R
import tv.garrorel.app.TvStandInTest
import tv.garrorel.app.network.model.I
import tv.garrorel.app.presentation.browse.BrowseHost
import tv.garrorel.app.presentation.browse.idleUntil
import tv.garrorel.app.presentation.browse.layOut
import tv.garrorel.app.presentation.browse.screenModules

/** The view-all grid loads the collection behind a row's "cu" link and hands a picked card on. */
class ActionFragmentTest : TvStandInTest() {

    @Before
    fun screens() = loadKoinModules(screenModules())

    @Test
    fun viewAllGridShowsTheCollectionsCards() {
        bootstrap()
        val host = Robolectric.buildActivity(BrowseHost::class.java).setup().get()
        val link = I(count = 3, cu = backend.baseUrl + "vod/content/collection/c-free", type = "collection")
        host.supportFragmentManager.beginTransaction().replace(R.id.main_browse_fragment, ActionFragment().apply {
            arguments = bundleOf(ACTION_CONTENT_LIST to arrayListOf(link), ACTION_CONTENT_TITLE to "Free to watch")
        }).commitNow()
        val grid = host.findViewById<RecyclerView>(R.id.rv_action)!!
        // idleUntil returns quietly after 10 s, so a grid that never fills shows up as a failure
        // of the assertion that follows.
        idleUntil { (grid.adapter?.itemCount ?: 0) > 0 }
        assertEquals(3, grid.adapter!!.itemCount)
        assertEquals("Free to watch", host.findViewById<TextView>(R.id.action_title)!!.text.toString())
        grid.layOut()
        idleUntil { grid.childCount > 0 }
        // The child at index 1, the second laid-out card, is clicked; the host records it through
        // cardSelect, and its id is expected to be mv-1003.
        grid.getChildAt(1).performClick()
        idleUntil { host.selected.isNotEmpty() }
        assertEquals(listOf("mv-1003"), host.selected.map { it.id })
    }

    @Test
    fun aCardChangedUnderTheSameIdIsRedrawn() {
        bootstrap()
        val host = Robolectric.buildActivity(BrowseHost::class.java).setup().get()
        val link = I(count = 3, cu = backend.baseUrl + "vod/content/collection/c-free", type = "collection")
        host.supportFragmentManager.beginTransaction().replace(R.id.main_browse_fragment, ActionFragment().apply {
            arguments = bundleOf(ACTION_CONTENT_LIST to arrayListOf(link), ACTION_CONTENT_TITLE to "Free to watch")
        }).commitNow()
        val grid = host.findViewById<RecyclerView>(R.id.rv_action)!!
        idleUntil { (grid.adapter?.itemCount ?: 0) > 0 }
        grid.layOut()
        idleUntil { grid.childCount > 0 }
        val cards = grid.adapter as ActionItemCardAdapter
        // Each item is copied and only the first copy is renamed, so the new list keeps the same
        // ids and differs from the old one only in that name.
        cards.setList(cards.list.map { it.copy() }.also { it[0].localizedName = "Renamed" })
        // A fresh layout pass rebinds the visible rows, so the new name reaches the title view.
        grid.layOut()
        assertEquals("Renamed", grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.title)!!.text.toString())
    }
}
