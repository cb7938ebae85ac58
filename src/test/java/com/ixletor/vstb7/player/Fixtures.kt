package com.ixletor.vstb7.player

import backend.Backend
import backend.sdkPlayerRoutes
import backend.sdkRoutes
import backend.tvRoutes
import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.platform.PlatformAuthConfig
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.UserAuthorizationData
import com.ixletor.vstb7.platform.UserAuthorizationDelegate
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The stand-in backend with the routes the player services call. */
fun playerBackend(): Backend = Backend().tvRoutes().sdkRoutes().sdkPlayerRoutes().start()

/** The platform authorizer as the TV program builds it, against [backend]. */
fun platformAuthorizer(backend: Backend): PlatformAuthorizer = PlatformAuthorizer.Builder()
    .withConfig(PlatformAuthConfig.Builder().id("garrorel-tv").secret("stand-in-secret").xClientId("x-client")
        .tokenEndPointURL(backend.baseUrl + "oauth/token").build())
    .userAuthorizationDelegate(object : UserAuthorizationDelegate {
        override fun fetchUserAuthorizationToken(callback: Callback<UserAuthorizationData, Error>) =
            callback.complete(UserAuthorizationData("user-token"), null)
    })
    .build(RuntimeEnvironment.getApplication())

/** Advances the clock in [stepMs] steps, running the main looper and letting the services' threads run, until [done], or fails. */
fun awaitUntil(stepMs: Long = 500, what: String, tries: Int = 200, done: () -> Boolean) {
    repeat(tries) {
        if (done()) return
        ShadowSystemClock.advanceBy(Duration.ofMillis(stepMs))
        ShadowLooper.idleMainLooper()
        Thread.sleep(100)
    }
    throw AssertionError("timed out waiting for $what")
}
