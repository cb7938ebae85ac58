/*
 * Lets JavaScript start the player SDK's one PlatformAuthorizer, which the bookmark, content
 * authorizer, cast and player modules read through PlatformAuthorizer.getInstance(). The config map
 * gives the platform client and its token endpoint; the user token given with it is what the SDK's
 * UserAuthorizationDelegate answers with. A second start rejects until dispose.
 */
package com.ixletor

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.UserAuthorizationData
import com.ixletor.vstb7.platform.UserAuthorizationDelegate

class QPNxgPlatformAuthorizerModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName() = MODULE_NAME

    @ReactMethod
    fun initWithConfig(config: ReadableMap, userToken: String, promise: Promise) {
        try {
            PlatformAuthorizer.Builder()
                .withConfig(ConversionUtils.platformAuthConfigFrom(config))
                .userAuthorizationDelegate(object : UserAuthorizationDelegate {
                    override fun fetchUserAuthorizationToken(callback: Callback<UserAuthorizationData, Error>) =
                        callback.complete(UserAuthorizationData(userToken), null)
                })
                .build(reactContext.applicationContext)
            promise.resolve(null)
        } catch (runtimeException: RuntimeException) {
            promise.reject(runtimeException)
        }
    }

    @ReactMethod
    fun dispose(promise: Promise) {
        PlatformAuthorizer.getInstance()?.dispose()
        promise.resolve(null)
    }

    companion object {
        private const val MODULE_NAME = "QPNxgPlatformAuthorizer"
    }
}
