package com.ixletor

import backend.Backend
import backend.sdkPlayerRoutes
import backend.sdkRoutes
import backend.tvRoutes
import com.facebook.react.bridge.JavaOnlyMap
import com.ixletor.vstb7.platform.PlatformAuthorizer
import org.junit.Assert.assertNull
import tv.garrorel.app.JsHost

/** The stand-in backend on 127.0.0.1, and the JS call that starts the program's platform authorizer against it. */
class StandInPlatform {
    val backend = Backend().tvRoutes().sdkRoutes().sdkPlayerRoutes().start()

    /** The platform client and token endpoint, as JS passes them to QPNxgPlatformAuthorizer.initWithConfig. */
    val authConfig get() = JavaOnlyMap.of("clientID", "garrorel-tv", "clientSecret", "stand-in-secret", "xClientID", "x-client",
        "tokenEndPointURL", backend.baseUrl + "oauth/token")

    /** Starts the program's platform authorizer as JS does, with the user's token. */
    fun authorize(host: JsHost) = assertNull(host.call("QPNxgPlatformAuthorizer", "initWithConfig", authConfig, "user-token")!!.error)

    fun close() {
        PlatformAuthorizer.getInstance()?.dispose()
        backend.stop()
    }
}
