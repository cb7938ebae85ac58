/*
 * Checks which served page WebViewActivity loads for a given "title" extra. loadedUrl starts the
 * activity through Robolectric and polls its WebView until a URL has been loaded or five seconds
 * pass. The test compares that URL with sdk.backend's base URL plus a page path.
 */
package com.miriria.presentation.activities

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import ck.SocialTestSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebViewActivityTest {
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() = sdk.stop()

    /**
     * Returns the WebView's last loaded URL, or null if none arrived before the deadline. Each
     * pass runs queued main-looper work and sleeps 20 ms, so the loop makes at most about 250
     * passes when idling costs nothing.
     */
    private fun loadedUrl(title: String?): String? {
        val intent = Intent(sdk.app, WebViewActivity::class.java).putExtra("title", title)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(res.R.id.web_view)!!
        val deadline = System.currentTimeMillis() + 5000
        while (shadowOf(webView).lastLoadedUrl == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return shadowOf(webView).lastLoadedUrl
    }

    @Test
    fun theTitleChoosesThePageAndAnyOtherTitleShowsTheTerms() {
        assertEquals(sdk.backend.baseUrl + "pages/privacy.html", loadedUrl("Privacy policy"))
        assertEquals(sdk.backend.baseUrl + "pages/about.html", loadedUrl("About us"))
        assertEquals(sdk.backend.baseUrl + "pages/terms.html", loadedUrl(null))
    }
}
