/*
 * Exercises QPNxgContentAuthorizer as JS uses it, each call made through JsHost and checked by its
 * value or by its error. After the platform authorizer starts, the module is configured with all
 * four endpoints on one backend path, and a second configuration is refused. The device is then
 * registered, and playback is asked for a known item, a partner item and an unknown one. Finally,
 * dispose returns the module to unconfigured.
 */
package com.ixletor

import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.garrorel.app.JsHost
import tv.garrorel.app.MainApplication
import tv.garrorel.app.ShadowWidevine

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [ShadowWidevine::class])
class QPNxgContentAuthorizerModuleTest {
    private val platform = StandInPlatform()
    /**
     * Taken from the same instance, so it has the base URL that authorize uses.
     */
    private val backend = platform.backend

    @After
    fun tearDown() {
        platform.close()
        JsHost.stopProgram()
    }

    /** JS starts the platform authorizer, configures the content authorizer, registers the device and gets a playback token and a partner link. */
    @Test
    fun authorizesAnItemAndAPartnerItem() {
        val host = JsHost()
        val m = "QPNxgContentAuthorizer"
        // The local named platform declared next is a URL string; this.platform names the
        // StandInPlatform instance.
        this.platform.authorize(host)
        // This one URL serves the registration, content auth, license refresh and SSO endpoints.
        val platform = backend.baseUrl + "platform"
        assertEquals(null, host.call(m, "initWithConfig", JavaOnlyMap.of("platformClient", JavaOnlyMap.of("id", "rn-device-1"),
            "clientRegistrationEndpointURL", platform, "contentAuthEndpointURL", platform, "licenseRefreshEndpointURL", platform, "syndicationSSOEndPointURL", platform))!!.error)
        assertEquals(true, host.call(m, "isConfigured")!!.value)
        // Once configured, even an empty map is refused with this message.
        assertEquals("contentAuthorizer already configured.", host.call(m, "initWithConfig", JavaOnlyMap.of())!!.error!!.getString("message"))
        assertEquals(null, host.call(m, "ensureClientRegistration")!!.error)

        val token = host.call(m, "authorizePlayback", JavaOnlyMap.of("mediaID", "mv-1002", "mediaType", "dash",
            "consumptionType", "vod", "catalogType", "movie", "drmType", "none"), null)!!.value as ReadableMap
        // The playback token's contentURL is the backend's media path for mv-1002.
        assertEquals(backend.baseUrl + "media/tv/mv-1002.wav", token.getString("contentURL"))
        val partner = host.call(m, "authorizePartnerPlayback", JavaOnlyMap.of("mediaID", "pt-5001", "consumptionType", "vod",
            "catalogType", "movie"), JavaOnlyMap.of("X-Trace", "1"))!!.value as ReadableMap
        assertEquals("partnerapp://play/pt-5001", partner.getString("deeplinkURL"))
        // An unknown media ID fails with code -1 rather than a token.
        assertEquals("-1", host.call(m, "authorizePlayback", JavaOnlyMap.of("mediaID", "nope",
            "mediaType", "dash", "consumptionType", "vod", "catalogType", "movie", "drmType", "none"), null)!!.error!!.getString("code"))

        // dispose resets the module, so isConfigured reads false again.
        host.call(m, "dispose")
        assertEquals(false, host.call(m, "isConfigured")!!.value)
    }
}
