/*
 * Checks the QpNxgBannerView component end to end: JS hands it a Triton ad cue point, it fetches
 * the companion from the backend and shows it in a WebView, and a click on it is reported to JS
 * and to the ad server. Each JsHost keeps every call it makes into JS in jsCalls. The test reads
 * those calls in order and compares them with the tracking list the backend keeps under
 * sdkExtras.adTracking. tearDown closes the platform before it stops the JS program.
 */
package com.ixletor.playback

import android.webkit.WebView
import backend.sdkExtrasRoutes
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.ixletor.StandInPlatform
import com.ixletor.playback.view.BannerView
import com.ixletor.vstb7.player.awaitUntil
import com.ixletor.vstb7.player.triton.view.CompanionAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.garrorel.app.JsHost
import tv.garrorel.app.MainApplication
import tv.garrorel.app.ShadowWidevine

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [ShadowWidevine::class])
class QpNxgBannerViewManagerTest {
    private val platform = StandInPlatform().also { it.backend.sdkExtrasRoutes() }

    @After
    fun tearDown() {
        platform.close()
        JsHost.stopProgram()
    }

    /** The banner component shows the companion of the Triton ad cue point JS hands it, and tells JS when it shows and is pressed; its tracking calls reach the ad server. */
    @Test
    fun showsTheCompanionAdOfTheCuePoint() {
        val host = JsHost()
        val cuePoint = JavaOnlyMap.of("id", "ad-1", "title", "Sponsor", "adType", "spot", "duration", 30000.0,
            "vastRemote", platform.backend.baseUrl + "triton/vast/ad-1")
        // host.view builds the component with view tag 9 and these props, and playerID 3 comes
        // back in every banner event checked below.
        val banner = host.view<BannerView>("QpNxgBannerView", 9, JavaOnlyMap.of("playerID", 3, "width", 320, "height", 50, "adCuepointEvent", cuePoint))
        // The companion child is added only after its VAST response at vastRemote has been
        // fetched, so the test polls here instead of reading the child at once.
        awaitUntil(what = "the companion ad") { banner.childCount == 1 }
        val companion = banner.getChildAt(0) as CompanionAdView
        // The companion's first child is the WebView that loads the creative page, and its shadow
        // records the URL that was loaded.
        val page = companion.getChildAt(0) as WebView
        awaitUntil(what = "the companion page") { shadowOf(page).lastLoadedUrl != null }
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl) // Robolectric renders no page
        companion.performClick()
        @Suppress("UNCHECKED_CAST")
        val tracked = { (platform.backend.state["sdkExtras.adTracking"] as? Collection<String>).orEmpty() }
        // The companion's creativeView, impression and click tracking calls reach the ad server.
        awaitUntil(what = "the tracking calls") { tracked().containsAll(listOf("creativeView:ad-1", "impression:ad-1", "click:ad-1")) }
        // Keeps only the emit calls whose printed form mentions bannerView, and pairs the event
        // name at index 1 with the payload map at index 2.
        val events = host.jsCalls.filter { it[0] == "emit" && "$it".contains("bannerView") }.map { it[1] to (it[2] as ReadableMap) }
        assertEquals(listOf("bannerViewDidPresentAd", "bannerViewDidClick"), events.map { it.first })
        assertEquals(listOf(3, 3), events.map { it.second.getInt("playerID") })
        // The click event carries the companion's click-through URL, keyed by the event's own
        // name.
        assertEquals(platform.backend.baseUrl + "ads/companion/ad-1?fmt=htmlpage&click=1", events[1].second.getString("bannerViewDidClick"))
    }
}
