package com.ixletor.vstb7.player.triton.view

import android.app.Application
import android.webkit.WebView
import backend.Backend
import backend.sdkExtrasRoutes
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.awaitUntil
import com.ixletor.vstb7.player.triton.ad.CompanionAdEventProcessor
import com.ixletor.vstb7.player.triton.model.AdCuePointMetadata
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J20 companion banner: the VAST of a Triton ad cue point is fetched from the stand-in and parsed,
 * the view loads its companion, and once the page shows, the creativeView tracking call reaches
 * the stand-in; a press hands the click-through URL on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CompanionAdViewTest {
    private val backend = Backend().sdkExtrasRoutes().start()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun companionOfTheAdCuePointShowsAndIsTracked() {
        val events = CopyOnWriteArrayList<String>()
        val view = CompanionAdView(RuntimeEnvironment.getApplication())
        view.setCompanionAdViewSize(300, 250)
        view.setCompanionAdListener(object : CompanionAdView.CompanionAdListener {
            override fun onCompanionAdClicked(companionAdView: CompanionAdView, clickThroughURL: String) { events += "click $clickThroughURL" }
            override fun onCompanionAdVisible(companionAdView: CompanionAdView) { events += "visible" }
            override fun onCompanionAdGone(companionAdView: CompanionAdView) { events += "gone" }
            override fun onCompanionAdError(companionAdView: CompanionAdView, error: Error) { events += "error" }
        })
        val cuePoint = AdCuePointMetadata("ad-1", "Sponsor", "spot", 30000, null, "${backend.baseUrl}triton/vast/ad-1")

        CompanionAdEventProcessor().processCompanionAdEvent(cuePoint) { info, _ -> info?.let(view::showCompanionAdView) }

        val webView = view.getChildAt(0) as WebView
        awaitUntil(what = "the companion page load") { shadowOf(webView).lastLoadedUrl != null }
        // The IFrameResource is asked for as an HTML page.
        assertEquals("${backend.baseUrl}ads/companion/ad-1?fmt=htmlpage", shadowOf(webView).lastLoadedUrl)

        // The WebView reports the page loaded (Robolectric renders none).
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        @Suppress("UNCHECKED_CAST")
        val tracked = { (backend.state["sdkExtras.adTracking"] as? Collection<String>).orEmpty() }
        awaitUntil(what = "the creativeView tracking call") { tracked().containsAll(listOf("creativeView:ad-1", "impression:ad-1")) }
        view.performClick()
        awaitUntil(what = "the click tracking call") { "click:ad-1" in tracked() }
        assertEquals(listOf("visible", "click ${backend.baseUrl}ads/companion/ad-1?fmt=htmlpage&click=1"), events)
    }
}
