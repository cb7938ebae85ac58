/*
 * Exercises the platform authorizer, content authorizer, client registration and DRM delegate
 * against a local Backend with the TV and SDK routes. Two test routes are added: one answers
 * device registration with a malformed body, and one refuses every Widevine licence request while
 * recording its Authorization header. setUp builds an authorizer whose user delegate always
 * succeeds, and contentAuthorizer() builds a fresh ContentAuthorizer for the fixed device on the
 * backend's platform URL. Tests run under runBlocking and unwrap results with value(). They move
 * time with ShadowSystemClock and clear backend state maps to force refusals from the server.
 */
package com.ixletor.vstb7.platform

import android.app.Application
import backend.Backend
import backend.Response
import backend.sdkRoutes
import backend.tvRoutes
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.platform.model.ConsumptionType
import com.ixletor.vstb7.platform.model.Delivery
import com.ixletor.vstb7.platform.model.DrmType
import com.ixletor.vstb7.platform.model.LicenseRefreshAsset
import com.ixletor.vstb7.platform.model.MediaType
import com.ixletor.vstb7.platform.model.PartnerPlatformAsset
import com.ixletor.vstb7.platform.model.PlatformAsset
import com.ixletor.vstb7.platform.oauth2.model.AuthorizationData
import com.ixletor.vstb7.platform.player.internal.drm.DefaultDRMDelegate
import com.ixletor.vstb7.player.drm.DRMKeyRequest
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout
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
    /**
     * This id is expected back as the deviceID of the registration.
     */
    private val device = DefaultDeviceInfoPlatformClient("android-id-1")
    /**
     * The licence route records headers on the server's threads, hence a thread-safe list.
     */
    private val licenceCalls = CopyOnWriteArrayList<String?>()
    private val movie = PlatformAsset("wv-3001", MediaType.DASH, ConsumptionType.VOD, "movie", DrmType.WIDEVINE, Delivery.STREAMING)
    /**
     * All four endpoint URLs point at the same platform path on the backend.
     */
    private fun contentAuthorizer() = ContentAuthorizer.Builder(null, backend.baseUrl + "platform", backend.baseUrl + "platform",
        backend.baseUrl + "platform", backend.baseUrl + "platform").platformClient(device).build()

    @Before
    fun setUp() {
        backend = Backend()
            .route("POST", "/broken/device/app/register") { _, _ -> Response(200, """{"header": 42}""") }
            .route("POST", "/drm/widevine/license") { req, _ -> licenceCalls += req.header("Authorization"); Response(403, "refused") }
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

    /**
     * Unwraps a Success, or fails the test with an AssertionError that shows the failed result.
     */
    private fun <T> Result<T, *>.value(): T = (this as? Result.Success)?.value ?: throw AssertionError("failed: $this")

    /**
     * The token is stored in shared preferences and reused up to 3419 s. At 3420 s, one second
     * later, a new access token is fetched.
     */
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

    /**
     * Registration is cached. Advancing exactly expireInSeconds makes the next call register
     * again, which is shown by a different jwaSecret.
     */
    @Test
    fun registersTheDeviceOnceAndAgainWhenItsTokenExpires() = runBlocking<Unit> {
        val authorizer = contentAuthorizer()
        val registration = authorizer.ensureDeviceRegistration().value()
        assertEquals("android-id-1", registration.deviceID)
        assertEquals(registration, authorizer.ensureDeviceRegistration().value())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(registration.expireInSeconds))
        assertNotEquals(registration.jwaSecret, authorizer.ensureDeviceRegistration().value().jwaSecret)
    }

    /**
     * A successful playback authorization carries the manifest URL built from the media id, the
     * DRM type, keyframe metadata and a non-empty heartbeat token.
     */
    @Test
    fun authorizesPlaybackWithTheSignedDeviceTokenAndReadsTheContentToken() = runBlocking<Unit> {
        val token = contentAuthorizer().authorizePlayback(movie, mapOf("X-Tvod-Authorization" to "tvod")).value()
        assertEquals(backend.baseUrl + "media/wv-3001/manifest.mpd", token.contentURL)
        assertEquals(DrmType.WIDEVINE, token.drmType)
        assertEquals(5, token.keyframeMetadata!!.numberOfColumns)
        assertTrue(token.heartbeatToken!!.isNotEmpty())
    }

    @Test
    fun serviceRefusalsCarryTheServersCodeAsTheInnerError() = runBlocking<Unit> {
        val authorizer = contentAuthorizer()
        // For an unknown media id, the server's error code is carried as the inner error of the
        // failure.
        val unknown = authorizer.authorizePlayback(movie.copy(mediaID = "mv-none"), null) as Result.Failure
        assertEquals(40400, unknown.value.internalError!!.errorCode)

        (backend.state["sdk.devices"] as MutableMap<*, *>).clear()
        val unregistered = authorizer.authorizePlayback(movie, null) as Result.Failure
        assertEquals(50102, unregistered.value.internalError!!.errorCode)
        // Dropping the cached device token makes the next authorization register again, and that
        // authorization succeeds.
        authorizer.invalidateDeviceToken()
        authorizer.authorizePlayback(movie, null).value()
    }

    @Test
    fun authorizesPartnerPlayback() = runBlocking<Unit> {
        val partner = contentAuthorizer().authorizePartnerPlayback(PartnerPlatformAsset("pt-5001", ConsumptionType.VOD, "movie"), null).value()
        assertEquals("partnerapp://play/pt-5001", partner.deeplinkURL)
    }

    /**
     * A refresh succeeds only for the refresh token the content token issued; an unknown refresh
     * token fails with 40301.
     */
    @Test
    fun refreshesOnlyALicenceTheContentTokenIssued() = runBlocking<Unit> {
        val authorizer = contentAuthorizer()
        val token = authorizer.authorizePlayback(movie, null).value()
        val asset = LicenseRefreshAsset(contentId = "wv-3001", licenseUrl = token.licenseURL, licenseRefreshToken = token.licenseRefreshToken!!)
        assertTrue(authorizer.licenseRefresh(asset, null).value().licenseUrl.startsWith(backend.baseUrl + "drm/widevine/license"))
        val refused = authorizer.licenseRefresh(asset.copy(licenseRefreshToken = "lrt-unknown"), null) as Result.Failure
        assertEquals(40301, refused.value.internalError!!.errorCode)
    }

    @Test
    fun licenceRequestsCarryTheBearerTokenAndARefusedLicenceIsRefreshedOnce() = runBlocking<Unit> {
        val authorizer = contentAuthorizer()
        val token = authorizer.authorizePlayback(movie, null).value()
        // The delegate is given the licence URL and refresh token taken from the content token.
        val delegate = DefaultDRMDelegate(contentAuthorizer = authorizer, licenseRefreshAsset =
            LicenseRefreshAsset(contentId = "wv-3001", licenseUrl = token.licenseURL, licenseRefreshToken = token.licenseRefreshToken!!))
        val bearer = delegate.getDRMLicenseHeaders()["Authorization"]
        val failure = CompletableDeferred<com.ixletor.vstb7.error.Error?>()

        // The licence route refuses every request, so the callback ends with an error.
        delegate.onKeyResponseRequired(token.contentURL, DRMKeyRequest(token.licenseURL, byteArrayOf(8, 1), emptyMap())) { _, error ->
            failure.complete(error)
        }

        assertEquals(66053, withTimeout(10_000) { failure.await() }!!.errorCode)
        // Exactly two licence calls carry the same bearer: the refused request and one retry after
        // a refresh.
        assertEquals(listOf(bearer, bearer), licenceCalls)
        assertTrue(bearer!!.startsWith("Bearer "))
    }

    @Test
    fun aTokenTheServerNoLongerKnowsFailsWith131330AndIsFetchedAnew() = runBlocking<Unit> {
        // The first registration must succeed before the server's tokens are cleared.
        val registration = ClientRegistrationService.Builder().endpoint(backend.baseUrl + "platform").build()
        registration.registerClient(device, null).value()
        (backend.state["tv.oauth"] as MutableMap<*, *>).clear()

        // The first call after the server forgets the token fails with 131330. The next call
        // succeeds, so the failed token was not kept.
        assertEquals(131330, (registration.registerClient(device, null) as Result.Failure).value.errorCode)
        registration.registerClient(device, null).value()
    }

    @Test
    fun aMalformedAnswerFailsWith131333() = runBlocking<Unit> {
        // The broken route's malformed answer makes registration fail with 131333.
        val failure = ClientRegistrationService.Builder().endpoint(backend.baseUrl + "broken").build()
            .registerClient(device, null) as Result.Failure
        assertEquals(131333, failure.value.errorCode)
    }
}
