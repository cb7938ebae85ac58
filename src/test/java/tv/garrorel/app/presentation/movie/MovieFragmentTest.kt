/*
 * Runs the movies tab page inside a browse host against a backend whose tab-background route
 * answers 1.5 s late. The first test loads the store front and menu, places a MovieFragment for
 * the "movies" tab, lays out the rows and cards, and checks that clicking the first card reaches
 * the host's selection list. The second signs in a subscriber and replaces the fragment as soon as
 * the background is requested. It then keeps the main looper running until the slow response has
 * arrived, so any late delivery into the removed page happens within the test.
 */
package tv.garrorel.app.presentation.movie

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.Response
import backend.tvBrowseRoutes
import backend.withAllRoutes
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tv.garrorel.app.R
import tv.garrorel.app.TvStandInTest
import tv.garrorel.app.di.applicationModule
import tv.garrorel.app.di.clevertapModule
import tv.garrorel.app.di.localizationModule
import tv.garrorel.app.domain.usecase.GetMenuItemsUseCase
import tv.garrorel.app.domain.usecase.GetStoreFrontUseCase
import tv.garrorel.app.presentation.browse.BrowseHost
import tv.garrorel.app.presentation.browse.idleUntil
import tv.garrorel.app.presentation.browse.layOut
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO

/** A store-front tab page shows the tab's rows of cards, and a card goes to the host's card selection; its late background is harmless once the tab is left. */
class MovieFragmentTest : TvStandInTest() {
    /** The tab's background image, noted when the tab asks for it and sent 1.5 s later. */
    override fun Backend.routes(): Backend = route("GET", ".*/image/TAB-MOVIES/.*") { _, _ ->
        state["background asked"] = true
        // The sleep holds back the response on the request thread, so the page can be removed
        // before the image arrives.
        Thread.sleep(1500)
        Response(200, "", "image/jpeg").apply {
            // A 16 by 9 RGB image encoded to JPEG on the fly, giving the page real image bytes to
            // decode.
            bytes = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        }
    }.withAllRoutes().tvBrowseRoutes()

    @Before
    fun screens() = loadKoinModules(listOf(localizationModule, applicationModule, clevertapModule))

    @Test
    fun tabPageShowsRowsAndACardIsSelected() {
        bootstrap()
        // The store front is fetched before the menu items are read; the test relies on this order
        // to find the "movies" tab, whose sfid and tid become the fragment's arguments.
        runBlocking { get<GetStoreFrontUseCase>().execute().result() }
        val tab = runBlocking { get<GetMenuItemsUseCase>().execute().first() }.first { it.alias == "movies" }
        val host = Robolectric.buildActivity(BrowseHost::class.java).setup().get()
        host.supportFragmentManager.beginTransaction()
            .replace(R.id.main_browse_fragment, MovieFragment().apply { arguments = bundleOf("sfid" to tab.sfid, "tid" to tab.tid) })
            .commitNow()
        val rows = host.findViewById<RecyclerView>(R.id.rows_holder)!!
        // Waits for the adapter to have rows, then forces a layout pass, because child views exist
        // only after layout; the same pattern is repeated for the cards of the first row.
        idleUntil { (rows.adapter?.itemCount ?: 0) > 0 }
        rows.layOut()
        idleUntil { rows.childCount > 0 }

        val firstRow = rows.getChildAt(0)
        assertEquals("All movies", firstRow.findViewById<TextView>(R.id.title)!!.text.toString())
        val cards = firstRow.findViewById<RecyclerView>(R.id.horizontal_card_view)!!
        assertEquals(7, cards.adapter!!.itemCount)
        cards.layOut()
        idleUntil { cards.childCount > 0 }
        cards.getChildAt(0).findViewById<android.view.View>(R.id.video_card_container)!!.performClick()
        // The selection is checked by idling until the host's list fills, because it may arrive
        // only after the main looper runs.
        idleUntil { host.selected.isNotEmpty() }
        assertEquals(listOf("mv-1001"), host.selected.map { it.id })
    }

    @Test
    fun leavingTheTabBeforeItsBackgroundShowsIsHarmless() {
        bootstrap()
        signIn("subscriber")
        runBlocking { get<GetStoreFrontUseCase>().execute().result() }
        val tab = runBlocking { get<GetMenuItemsUseCase>().execute().first() }.first { it.alias == "movies" }
        val host = Robolectric.buildActivity(BrowseHost::class.java).setup().get()
        host.supportFragmentManager.beginTransaction()
            .replace(R.id.main_browse_fragment, MovieFragment().apply { arguments = bundleOf("sfid" to tab.sfid, "tid" to tab.tid) })
            .commitNow()
        // A subscriber's tab asks for its background; the user moves on before it arrives and shows a second later.
        idleUntil { backend.state["background asked"] == true }
        assertEquals(true, backend.state["background asked"])
        // Swapping in an empty Fragment destroys the tab page while the background request is
        // still sleeping.
        host.supportFragmentManager.beginTransaction().replace(R.id.main_browse_fragment, Fragment()).commitNow()
        // Each of the 100 rounds sleeps 50 ms of real time and idles the main looper 50 ms, about
        // 5 s in all, well past the 1.5 s delay. The test passes if nothing fails when the late
        // image comes in.
        repeat(100) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }
}
