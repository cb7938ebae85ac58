package com.ixletor.vstb7.platform

import android.app.Application
import backend.Backend
import backend.Response
import backend.sdkRoutes
import backend.tvRoutes
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.platform.oauth2.model.AuthorizationData
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

/** The platform jobs as the TV program calls them, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlatformAuthorizerTest {

    private lateinit var backend: Backend
    private lateinit var authorizer: PlatformAuthorizer
    private val device = DefaultDeviceInfoPlatformClient("android-id-1")

    @Before
    fun setUp() {
        backend = Backend()
            .route("POST", "/broken/device/app/register") { _, _ -> Response(200, """{"header": 42}""") }
            .tvRoutes().sdkRoutes().start()
        authorizer = PlatformAuthorizer.Builder()
            .withConfig(PlatformAuthConfig.Builder().id("garrorel-tv").secret("stand-in-secret").xClientId("x-client")
                .tokenEndPointURL(backend.baseUrl + "oauth/token").build())
            .userAuthorizationDelegate(object : UserAuthorizationDelegate {
                override fun fetchUserAuthorizationToken(callback: com.ixletor.vstb7.async.Callback<UserAuthorizationData, com.ixletor.vstb7.error.Error>) =
                    callback.complete(UserAuthorizationData("user-token"), null)
            })
            .build(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        authorizer.dispose()
        backend.stop()
    }

    private fun <T> Result<T, *>.value(): T = (this as? Result.Success)?.value ?: throw AssertionError("failed: $this")

    @Test
    fun authorizesWithClientCredentialsAndKeepsTheTokenUntilFivePercentBeforeExpiry() = runBlocking<Unit> {
        val first: AuthorizationData = authorizer.ensureAuthorization().value()
        assertEquals("Bearer", first.tokenType)
        val stored = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixletor.vstb7platform_auth", 0)
            .getString("com.ixletor.vstb7platform_auth_token", "")!!
        assertTrue(stored.contains(first.accessToken))

        ShadowSystemClock.advanceBy(Duration.ofSeconds(3419))
        assertEquals(first, authorizer.ensureAuthorization().value())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        assertNotEquals(first.accessToken, authorizer.ensureAuthorization().value().accessToken)
    }

    @Test
    fun registersTheDeviceWithAuthorizedHeaders() = runBlocking<Unit> {
        val registration = ClientRegistrationService.Builder().endpoint(backend.baseUrl + "platform").build()
            .registerClient(device, null).value()
        assertEquals("android-id-1", registration.deviceID)
        assertEquals(86400L, registration.expireInSeconds)
    }

    @Test
    fun aTokenTheServerNoLongerKnowsFailsWith131330AndIsFetchedAnew() = runBlocking<Unit> {
        val registration = ClientRegistrationService.Builder().endpoint(backend.baseUrl + "platform").build()
        registration.registerClient(device, null).value()
        (backend.state["tv.oauth"] as MutableMap<*, *>).clear()

        assertEquals(131330, (registration.registerClient(device, null) as Result.Failure).value.errorCode)
        registration.registerClient(device, null).value()
    }

    @Test
    fun aMalformedAnswerFailsWith131333() = runBlocking<Unit> {
        val failure = ClientRegistrationService.Builder().endpoint(backend.baseUrl + "broken").build()
            .registerClient(device, null) as Result.Failure
        assertEquals(131333, failure.value.errorCode)
    }
}
