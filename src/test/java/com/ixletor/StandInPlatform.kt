package com.ixletor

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

/** The stand-in backend with the platform authorizer the SDK calls go through (nothing in the RN program builds one). */
class StandInPlatform {
    val backend = Backend().tvRoutes().sdkRoutes().sdkPlayerRoutes().start()
    private val authorizer = PlatformAuthorizer.Builder()
        .withConfig(PlatformAuthConfig.Builder().id("garrorel-tv").secret("stand-in-secret").xClientId("x-client")
            .tokenEndPointURL(backend.baseUrl + "oauth/token").build())
        .userAuthorizationDelegate(object : UserAuthorizationDelegate {
            override fun fetchUserAuthorizationToken(callback: Callback<UserAuthorizationData, Error>) =
                callback.complete(UserAuthorizationData("user-token"), null)
        })
        .build(RuntimeEnvironment.getApplication())

    fun close() {
        authorizer.dispose()
        backend.stop()
    }
}
