/*
 * Lets browse fragments run outside MainActivity: a test commits a fragment into BrowseHost's
 * container, idleUntil waits for its data, layOut gives its RecyclerViews child views, and clicks
 * and navigation requests land in BrowseHost's recording lists. screenModules supplies the Koin
 * modules those fragments resolve, with an analytics sink that drops every event.
 */
package tv.garrorel.app.presentation.browse

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import tv.garrorel.app.R
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.presentation.CardSelector
import tv.garrorel.app.presentation.HeroCarousalSelector
import tv.garrorel.app.presentation.INavigation
import tv.garrorel.app.presentation.menu.NavigationMenuCallback

/** Hosts a browse fragment in the main screen's content container, taking the main screen's callbacks. */
class BrowseHost : AppCompatActivity(), CardSelector, HeroCarousalSelector, NavigationMenuCallback, INavigation {
    /**
     * Each cardSelect call appends its item here in call order; tests compare the ids.
     */
    val selected = mutableListOf<ResourceDomainModel>()
    /**
     * One label per navigation callback, in the order they were called.
     */
    val navigations = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is in place when the window and the
        // fragments' views are inflated.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        // The content view is the container itself, carrying the id that the tests' fragment
        // transactions target.
        setContentView(FrameLayout(this).apply { id = R.id.main_browse_fragment })
    }

    /**
     * Only the item is recorded; the startPlayDeepLink flag is not kept.
     */
    override fun cardSelect(resourceDomainModel: ResourceDomainModel, startPlayDeepLink: Boolean) {
        selected += resourceDomainModel
    }

    override fun heroSelect(resourceDomainModel: ResourceDomainModel) {}

    override fun navMenuToggle(toShow: Boolean) {}

    override fun navigateToSubscription(selectedProductId: String?) { navigations += "subscription" }
    override fun goToQrFragment(tag: String?) { navigations += "qr" }
    override fun goToDashBoard() { navigations += "dashboard" }
    override fun navigateToUpgrade(isGoldUpdate: Boolean) { navigations += "upgrade" }
}

/** Runs the main looper while background work (network, paging) finishes, until [done] holds or 10 s pass. */
fun idleUntil(done: () -> Boolean) {
    // A 10 s wall-clock deadline; on timeout the function returns without failing, so callers must
    // assert afterwards.
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        // The looper is drained before each check so results posted by background threads are
        // applied first; the 30 ms sleep gives those threads time to post.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(30)
    }
}

/** The row views a rows RecyclerView shows, laid out at a TV-sized frame. */
fun RecyclerView.layOut() {
    // Measures at exactly 1920 by 4000 px and lays out at that size; the tall height lets many
    // rows fit, so the RecyclerView creates and binds a child view for each of them.
    measure(android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY))
    layout(0, 0, 1920, 4000)
}

/** Analytics sink: the manager that records to New Relic is not in the build yet. */
private val noRelic = object : tv.garrorel.app.presentation.utils.new_relic.INewRelic {
    override fun appStart() {}
    override fun appForeground() {}
    override fun appBackground() {}
    override fun login() {}
    override fun logout() {}
    override fun reset() {}
    override fun createProfile() {}
    override fun updateProfile() {}
    override fun sendAPPEvent(map: Map<String, Any>, eventName: String) {}
    override fun setEntitlements(entitlements: List<tv.garrorel.app.network.model.EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage.AccountServiceMessage>?) {}
    override fun setProfile(profile: tv.garrorel.app.network.model.EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?) {}
    override fun setUser(accountProfileResponseMessage: tv.garrorel.app.network.model.EvergenAccountProfileResponse.GetAccountProfileResponseMessage?) {}
    override fun setAppStartupTime(timeStamp: Long) {}
    override var timeToSplash = 0L
    override var timeToAppConfig = 0L
    override var timeToStartAppConfig = 0L
    override var timeToStartStorefront = 0L
    override var timeToLoadStorefront = 0L
    override var pageID = ""
}

/** The screens' modules as the application loads them, with the analytics sink above. */
fun screenModules() = listOf(tv.garrorel.app.di.localizationModule, tv.garrorel.app.di.applicationModule, tv.garrorel.app.di.clevertapModule,
    org.koin.dsl.module {
        single<tv.garrorel.app.presentation.utils.new_relic.INewRelic> { noRelic }
        // NewRelicUtil is built with whatever INewRelic the context resolves, which here is the
        // sink.
        single<tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil> { tv.garrorel.app.presentation.utils.new_relic.NewRelicUtil(get()) }
    })

/** Clicks the on-screen key showing [key]. */
fun android.view.ViewGroup.press(key: String) {
    (0 until childCount).map { getChildAt(it) }.filterIsInstance<android.widget.Button>().first { it.text.toString() == key }.performClick()
}
