/*
 * Exercises MiriRiaModule through JsHost while the test SDK's backend answers. It covers init with
 * the right and a wrong secret, launch into the vertical feed, sharing, the ad callback, and the
 * home carousel callback. Work that finishes on other threads is awaited by idling the main looper
 * and sleeping briefly, with a five-second limit each time. tearDown stops the SDK and drops the
 * download manager singleton.
 */
package tv.garrorel.app

import android.content.Intent
import android.os.Looper
import ck.SocialTestSdk
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import android.view.View
import com.miriria.feed.vertical.TimelineVerticalActivity
import org.robolectric.Robolectric
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [ShadowWidevine::class])
class MiriRiaModuleTest {
    private val host = JsHost()
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() {
        sdk.stop()
        JsHost.forgetDownloadManager()
    }

    /**
     * Extra pairs go after the defaults, and later puts win. For example, params("apiSecret",
     * "not-the-secret") replaces the demo secret, while a new key such as subscription_plan is
     * simply added.
     */
    private fun params(vararg extra: Any?) = JavaOnlyMap.of(
        "userID", "u42", "apiKey", "social-demo-key", "apiSecret", "social-demo-secret", "userFirstName", "Asha",
        "selectedRailContentId", "v4", "railContentIds", JavaOnlyArray.of("v3", "v4", "v5"), "onlyShortsSubFeed", true,
        "deeplinkContent", null, "miririaBaseUrl", sdk.backend.baseUrl, "baseUrl", "https://watch.example", *extra
    )

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * True once any JS call is an emit to MiriRiaEventEmitter whose payload has eventName
     * SDK_INIT; the payload is cast straight to JavaOnlyMap.
     */
    private fun sdkInitEmitted() =
        host.jsCalls.any { it[0] == "emit" && it[1] == "MiriRiaEventEmitter" && (it[2] as JavaOnlyMap).getString("eventName") == "SDK_INIT" }

    /** Waits for the key validation's SDK_INIT report to reach the module ("Launched Successfully" or "Launch Failed"). */
    private fun awaitSdkInitReport() {
        val deadline = System.currentTimeMillis() + 5000
        // Stops at the first MiriRiaModule log starting with MiriRiaSDK Launch, which matches both
        // the success and the failure message, or after 5 seconds.
        while (ShadowLog.getLogsForTag("MiriRiaModule").none { it.msg.startsWith("MiriRiaSDK Launch") } && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
    }

    /** Init stores the settings, enqueues the key validation and, once the keys are valid, tells JS that the SDK started. */
    @Test
    fun initEmitsSdkInitAndEnqueuesTheValidation() {
        // With timeoutMs = 0, call idles the main looper once, sleeps at most 5 ms and returns
        // without waiting for a promise.
        host.call("MiriRiaModule", "initMiriRiaSDK", params(), timeoutMs = 0)
        assertEquals(sdk.backend.baseUrl, sdk.config.baseUrl)
        // Read before the validation ends: with auth skipped, a valid key's validation clears the auto sign-in details.
        assertEquals("u42@gmail.com", sdk.config.userDetailForAutoSign.email)
        awaitSdkInitReport()
        assertTrue(sdkInitEmitted())
        // Exactly one work item exists under the unique name miriria_validation, so init enqueued
        // the validation once.
        assertEquals(1, androidx.work.WorkManager.getInstance(sdk.app).getWorkInfosForUniqueWork("miriria_validation").get().size)
    }

    /** With a wrong secret the validation fails, and JS hears no SDK start. */
    @Test
    fun initWithAWrongSecretReportsAFailedStart() {
        host.call("MiriRiaModule", "initMiriRiaSDK", params("apiSecret", "not-the-secret"), timeoutMs = 0)
        awaitSdkInitReport()
        assertTrue(ShadowLog.getLogsForTag("MiriRiaModule").any { it.msg == "MiriRiaSDK Launch Failed" })
        // Checked only after the failure log has appeared, so an SDK_INIT emit would already be
        // recorded if one had been sent.
        assertTrue(!sdkInitEmitted())
    }

    /** Launch opens the vertical feed on the host's rail; sharing and an unfilled interstitial follow the module's paths. */
    @Test
    fun launchOpensTheRailFeedSharesAndHandlesAnUnfilledInterstitial() {
        // The extra keys show up below in elementProperties, with userLocation stored as geography
        // and device_type Android added.
        host.call("MiriRiaModule", "launchMiriRiaSDK", params("subscription_plan", "free", "userLocation", "IN"), timeoutMs = 0)
        idle()
        val feed = shadowOf(sdk.app).nextStartedActivity
        assertEquals(TimelineVerticalActivity::class.java.name, feed.component!!.className)
        assertEquals("DiscoverVideoRail", feed.getStringExtra("from"))
        assertEquals(listOf("v3", "v4", "v5"), feed.getStringArrayListExtra("VIDEO_ID"))
        // Position 1 is the index of selectedRailContentId v4 in the rail list v3, v4, v5.
        assertEquals(1, feed.getIntExtra("VIDEO_POSITION", -1))
        assertEquals(mapOf("subscription_plan" to "free", "geography" to "IN", "device_type" to "Android"), sdk.config.elementProperties)

        // The activity is built from the intent the module started, so it opens with the same rail
        // extras.
        val page = Robolectric.buildActivity(TimelineVerticalActivity::class.java, feed).setup().get()
        val deadline = System.currentTimeMillis() + 5000
        // findViewById returns null until the feed shows its share button, so the loop waits up to
        // 5 seconds for it.
        while (page.findViewById<View>(res.R.id.share_button) == null && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        page.findViewById<View>(res.R.id.share_button)!!.performClick()
        // The share chooser is read from the host's MainActivity, not from the feed page.
        val chooser = shadowOf(host.activity.get()).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://watch.example/shorts?videoId=v3", share.getStringExtra(Intent.EXTRA_TEXT))

        assertTrue(sdk.config.adCallback!!.d(xm.b_2.AD_MOB_BANNER, xm.a_2("banner-unit", null)) is ads.BannerAdFragment)
        assertNull(sdk.config.adCallback!!.d(xm.b_2.AD_MOB_INTERSTITIAL, xm.a_2("interstitial-unit", mapOf("npa" to "1"))))
        idle()
        // The interstitial's error is logged only after the main looper runs, hence the idle()
        // just before.
        assertTrue(ShadowLog.getLogsForTag("AdError").any { it.msg.contains("code: 3") })
    }

    /** The home carousel answers the JS callback with the rail's videos. */
    @Test
    fun homeCarouselAnswersWithTheRailsVideos() {
        host.call("MiriRiaModule", "initMiriRiaSDK", params(), timeoutMs = 0)
        var answer: Array<out Any?>? = null
        // The Callback is passed as a plain argument; no promise is added because the method's
        // last parameter is not a Promise. The answer therefore arrives only through the callback,
        // which is polled for up to 5 seconds.
        host.call("MiriRiaModule", "getHomePageCarousel", "rail-1", Callback { answer = it }, timeoutMs = 0)
        val deadline = System.currentTimeMillis() + 5000
        while (answer == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // The first callback argument is the string null; the second is a JSON string that must
        // include the video v3.
        assertEquals("null", answer!![0])
        assertTrue((answer!![1] as String).contains("\"videoId\":\"v3\""))
    }
}
