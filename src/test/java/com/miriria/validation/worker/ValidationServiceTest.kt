package com.miriria.validation.worker

import android.app.Application
import android.content.SharedPreferences
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import ck.SocialTestSdk
import ck.b_2
import com.miriria.domain.entities.config.ShareData
import com.miriria.domain.entities.feed.VideoInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sdk.SdkEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ValidationServiceTest {
    private val sdk = SocialTestSdk()
    private val events = mutableListOf<Pair<lk.c_2, Boolean>>()
    private val callback = object : lk.b_2 {
        override fun a(activityId: String, position: Int) {}
        override fun b(shareData: ShareData) {}
        override fun c(deeplink: String) {}
        override fun e(actionType: lk.d_2, videoInfo: VideoInfo) {}
        override fun f() {}
        override fun g(eventName: lk.c_2, errorResponse: bn.b_2?) { events += eventName to eventName.b() }
    }

    @After
    fun tearDown() = sdk.stop()

    private fun initWith(secret: String): SharedPreferences {
        sdk.startWorkManager()
        b_2.a_2.a_3().x(callback).q("social-demo-key").z(secret).r(sdk.backend.baseUrl).a()
            .d(sdk.app, ub.b_2.c_2.APP)
        return KoinJavaComponent.get(SharedPreferences::class.java)
    }

    private fun work() = WorkManager.getInstance(sdk.app).getWorkInfosForUniqueWork("miriria_validation").get()

    private fun waitFor(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun initReportsSdkInitAndTheWorkerStoresTheSignedSession() {
        val prefs = initWith("social-demo-secret")
        assertEquals(listOf(lk.c_2.SDK_INIT to true), events)
        assertEquals(1, work().size)
        waitFor { prefs.getString("access_token", null) != null && work()[0].state.isFinished }
        assertEquals("social-demo-key|" + SdkEnvironment.environmentId(), prefs.getString("validation_key", null))
        assertTrue(prefs.getString("access_token", null)!!.startsWith("social-"))
        assertTrue(prefs.getBoolean("user_validated", false))
        assertEquals(WorkInfo.State.SUCCEEDED, work()[0].state)
    }

    @Test
    fun aWrongSecretIsRejectedAndNothingIsStored() {
        val prefs = initWith("not-the-secret")
        waitFor { work()[0].state.isFinished }
        Thread.sleep(500)
        assertNull(prefs.getString("validation_key", null))
        assertNull(prefs.getString("access_token", null))
    }
}
