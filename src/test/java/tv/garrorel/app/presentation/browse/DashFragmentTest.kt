/*
 * Tests the home DashFragment inside BrowseHost against a backend that also serves the browse
 * routes: rows load from a store front fetched beforehand, a card click reaches the host, and
 * focus entering a scrolled row lands on its first visible card. The hero carousel's view holder
 * is also checked on its own, and silent registration is checked against the device map the
 * backend keeps in its state.
 */
package tv.garrorel.app.presentation.browse

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.Backend
import backend.tvBrowseRoutes
import backend.withAllRoutes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tv.garrorel.app.R
import tv.garrorel.app.TvStandInTest
import tv.garrorel.app.databinding.HeroCarouselBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.usecase.GetStoreFrontUseCase
import tv.garrorel.app.presentation.browse.presentation.DashFragment
import tv.garrorel.app.presentation.browse.presentation.DashboardViewModel
import tv.garrorel.app.presentation.browse.presentation.PlayerAuth
import tv.garrorel.app.presentation.browse.presenter.QPViewHolder
import android.provider.Settings
import org.robolectric.RuntimeEnvironment

/** The home dashboard pages in the home tab's rows (hero banner first, then card rows); a card goes to the host. */
class DashFragmentTest : TvStandInTest() {
    /**
     * This class's backend gets tvBrowseRoutes on top of all the other routes.
     */
    override fun Backend.routes(): Backend = withAllRoutes().tvBrowseRoutes()

    @Before
    fun screens() = loadKoinModules(screenModules())

    /** The player platform allows one authorizer per process: release it as logout does. */
    @After
    fun releasePlayerAuth() = PlayerAuth.disposeAuthorizer()

    @Test
    fun homeRowsShowAndACardIsSelected() {
        bootstrap()
        // The store front is fetched and awaited before the fragment exists.
        runBlocking { get<GetStoreFrontUseCase>().execute().result() }
        val host = Robolectric.buildActivity(BrowseHost::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().replace(R.id.main_browse_fragment, DashFragment()).commitNow()
        val rows = host.findViewById<RecyclerView>(R.id.rows_holder)!!
        // At least two rows are needed: position 0 must be the hero carousel and position 1 a card
        // row with a header.
        idleUntil { (rows.adapter?.itemCount ?: 0) >= 2 }
        assertEquals(R.layout.hero_carousel, rows.adapter!!.getItemViewType(0))
        assertEquals(R.layout.header_view, rows.adapter!!.getItemViewType(1))
        rows.layOut()
        idleUntil { rows.childCount >= 2 }
        val row = rows.getChildAt(1)
        assertEquals("New releases", row.findViewById<TextView>(R.id.title)!!.text.toString())
        val cards = row.findViewById<RecyclerView>(R.id.horizontal_card_view)!!
        cards.layOut()
        idleUntil { cards.childCount > 0 }
        assertTrue(cards.adapter!!.itemCount >= 4)
        // The click goes to the card's container view; the row's first card is expected to be
        // mv-1004.
        val card = cards.getChildAt(0).findViewById<android.view.View>(R.id.video_card_container)!!
        card.performClick()
        idleUntil { host.selected.isNotEmpty() }
        assertEquals(listOf("mv-1004"), host.selected.map { it.id })
        // A click that reaches a home already replaced (as the main screen does after sign-in) goes nowhere.
        host.supportFragmentManager.beginTransaction().replace(R.id.main_browse_fragment, DashFragment()).commitNow()
        // The old card view is clicked after its fragment was replaced; the host's list must stay
        // at one entry.
        card.performClick()
        assertEquals(1, host.selected.size)
    }

    @Test
    fun aReboundHeroBannerAsksOneSlidePerPageChange() {
        val host = Robolectric.buildActivity(BrowseHost::class.java).setup().get()
        var slides = 0
        // The view holder is built directly, with an empty string and a slide callback that counts
        // calls; the other two callbacks do nothing.
        val hero = QPViewHolder.HeroCarouselViewHolder(HeroCarouselBinding.inflate(host.layoutInflater), "", { slides++ }, {}, {})
        // Rebound as the watcher counts rebind every row.
        repeat(2) { hero.bind(listOf(ResourceDomainModel(), ResourceDomainModel()), listOf(), 0) }
        // The count is reset after the binds, so only callbacks from the page change below are
        // counted.
        slides = 0
        hero.itemView.findViewById<ViewPager2>(R.id.view_pager2)!!.setCurrentItem(3, false)
        // Exactly one call after two binds: a rebind must not leave an extra page-change callback
        // firing.
        assertEquals(1, slides)
    }

    @Test
    fun focusEnteringAScrolledRowGoesToItsFirstVisibleCard() {
        bootstrap()
        runBlocking { get<GetStoreFrontUseCase>().execute().result() }
        val host = Robolectric.buildActivity(BrowseHost::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().replace(R.id.main_browse_fragment, DashFragment()).commitNow()
        val rows = host.findViewById<RecyclerView>(R.id.rows_holder)!!
        idleUntil { (rows.adapter?.itemCount ?: 0) >= 2 }
        rows.layOut()
        idleUntil { rows.childCount >= 2 }
        val cards = rows.getChildAt(1).findViewById<RecyclerView>(R.id.horizontal_card_view)!!
        cards.layOut()
        idleUntil { cards.childCount > 0 }
        val layout = cards.layoutManager as LinearLayoutManager
        // Two and a half cards wide, scrolled by one card.
        val width = cards.getChildAt(0).width * 5 / 2
        // Offset 0 puts card 1 flush with the row's left edge, so after the new layout it is the
        // first visible position.
        layout.scrollToPositionWithOffset(1, 0)
        cards.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        cards.layout(0, 0, width, 400)
        assertEquals(1, layout.findFirstVisibleItemPosition())
        // Focus comes from outside the row onto its second visible card.
        (0 until cards.childCount).forEach { cards.getChildAt(it).isFocusable = true }
        layout.findViewByPosition(2)!!.requestFocus()
        shadowOf(Looper.getMainLooper()).idle()
        // The row must move focus from position 2 to position 1, its first visible card.
        assertEquals(1, layout.getPosition(cards.focusedChild))
    }

    @Test
    fun silentRegistrationRegistersTheDeviceWithThePlayerPlatform() {
        bootstrap()
        signIn("subscriber")
        val app = RuntimeEnvironment.getApplication()
        // ANDROID_ID is set before the registration call; the wait below looks for that same id as
        // a key in the backend's "sdk.devices" map.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "tv-device-7")
        get<DashboardViewModel>().silentDeviceRegister(app)
        idleUntil { (backend.state["sdk.devices"] as? Map<*, *>)?.containsKey("tv-device-7") == true }
        // Asserted again because idleUntil only waits and does not fail on timeout.
        assertTrue((backend.state["sdk.devices"] as Map<*, *>).containsKey("tv-device-7"))
    }
}
