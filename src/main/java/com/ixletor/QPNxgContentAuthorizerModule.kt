/*
 * Bridges one content authorizer into React Native so JavaScript can configure it, register the
 * device, invalidate its token and authorize regular or partner playback through promises. The
 * authorizer lives in the companion object, so it is shared by every instance of the module:
 * `initWithConfig` creates it and `dispose` clears it. Every other method rejects until the
 * authorizer is configured. Suspending calls run in coroutines, and each outcome is converted by
 * `ConversionUtils` into a resolved value or a rejection with code "-1".
 */
package com.ixletor

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.platform.ContentAuthorizer
import com.ixletor.vstb7.platform.PlatformClient
import com.ixletor.vstb7.platform.model.PartnerPlatformAsset
import com.ixletor.vstb7.platform.model.PlatformAsset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Suppress("UNUSED")
class QPNxgContentAuthorizerModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    // Create CoroutineScope
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun getName() = MODULE_NAME

    @ReactMethod
    fun initWithConfig(config: ReadableMap, promise: Promise) {
        Log.i(MODULE_NAME, "initWithConfig")
        // `check` is inline, so the `return` in its lambda leaves `initWithConfig` itself. A
        // second configuration therefore rejects and exits instead of throwing
        // `IllegalStateException`.
        check(contentAuthorizer == null) {
            promise.reject(IllegalStateException("contentAuthorizer already configured."))
            return
        }
        // Only RuntimeExceptions from converting the config or building the authorizer are turned
        // into rejections. On failure `contentAuthorizer` stays null, so a later call may retry.
        try {
            val contentAuthConfig = ConversionUtils.contentAuthConfigFrom(config)
            val authData: PlatformClient = contentAuthConfig.platformClient

            contentAuthorizer = ContentAuthorizer.Builder(
                reactContext.applicationContext,
                contentAuthConfig.clientRegistrationEndpointURL,
                contentAuthConfig.contentAuthEndpointURL,
                contentAuthConfig.licenseRefreshEndpointURL,
                contentAuthConfig.syndicationSSOEndPointURL
            ).platformClient(authData).build()
            promise.resolve(null)
        } catch (runtimeException: RuntimeException) {
            promise.reject(runtimeException)
        }
    }

    @ReactMethod
    fun isConfigured(promise: Promise) {
        // Resolves a boolean that is true between a successful `initWithConfig` and `dispose`.
        promise.resolve(contentAuthorizer != null)
    }

    @ReactMethod
    fun ensureClientRegistration(promise: Promise) {
        // Copying the shared var into a local gives a stable non-null reference for the smart
        // cast. The launched coroutine keeps using this instance even if `dispose` runs meanwhile.
        val authorizer = contentAuthorizer
        if (authorizer != null) {
            coroutineScope.launch {
                when (val result = authorizer.ensureDeviceRegistration()) {
                    is Result.Success -> {
                        Log.v(MODULE_NAME, "clientRegistration success")
                        promise.resolve(null)
                    }

                    is Result.Failure -> {
                        Log.v(MODULE_NAME, "clientRegistration failure")
                        // Failures reject with the fixed code "-1" and the converted error as the
                        // second argument.
                        promise.reject("-1", ConversionUtils.toErrorJS(result.value))
                    }
                }
            }
        } else {
            promise.reject(IllegalStateException("contentAuthorizer is not configured"))
        }
    }

    @ReactMethod
    fun invalidateClientToken(promise: Promise) {
        val authorizer = contentAuthorizer
        if (authorizer != null) {
            // Runs synchronously, so the promise resolves as soon as the call returns.
            authorizer.invalidateDeviceToken()
            promise.resolve(null)
        } else {
            promise.reject(IllegalStateException("contentAuthorizer is not configured"))
        }
    }

    @ReactMethod
    fun authorizePlayback(
        platformAssetMap: ReadableMap, headers: ReadableMap?, promise: Promise
    ) {
        Log.v(MODULE_NAME, "authorizePlayback")
        // Flattens the optional headers into a string map. A key whose value is null becomes the
        // text "null" through the string template, and a missing map yields an empty one.
        val headersMap = HashMap<String, String>()
        if (headers != null) {
            headers.run {
                val iterator = keySetIterator()
                while (iterator.hasNextKey()) {
                    val nextKey = iterator.nextKey()
                    headersMap[nextKey] = "${getString(nextKey)}"
                }
            }
        }

        val authorizer = contentAuthorizer
        if (authorizer != null) {
            // The asset is converted before launching, so a conversion exception is raised on the
            // calling thread rather than inside the coroutine.
            val platformAsset: PlatformAsset = ConversionUtils.platformAssetFrom(platformAssetMap)

            coroutineScope.launch {
                Log.v(MODULE_NAME, "launched - authorizePlayback")
                when (val result = authorizer.authorizePlayback(platformAsset, headersMap)) {
                    is Result.Success -> {
                        Log.v(MODULE_NAME, "success_result = ${result.value}")
                        // A successful result is converted to a JavaScript-facing token object
                        // before resolving.
                        promise.resolve(ConversionUtils.toContentAuthTokenJS(result.value))
                    }

                    is Result.Failure -> {
                        Log.v(MODULE_NAME, "failure_result = ${result.value}")
                        promise.reject("-1", ConversionUtils.toErrorJS(result.value))
                    }
                }
            }
        } else {
            promise.reject(IllegalStateException("contentAuthorizer is not configured"))
        }
    }

    @ReactMethod
    fun authorizePartnerPlayback(
        partnerPlatformAssetMap: ReadableMap, headers: ReadableMap?, promise: Promise
    ) {
        Log.v(MODULE_NAME, "authorizePartnerPlayback")
        val headersMap = HashMap<String, String>()
        if (headers != null) {
            headers.run {
                val iterator = keySetIterator()
                while (iterator.hasNextKey()) {
                    val nextKey = iterator.nextKey()
                    headersMap[nextKey] = "${getString(nextKey)}"
                }
            }
        }

        val authorizer = contentAuthorizer
        if (authorizer != null) {
            // Unlike the regular asset, a null conversion here rejects the promise and returns
            // without starting a coroutine.
            val partnerPlatformAsset: PartnerPlatformAsset = ConversionUtils.partnerPlatformAssetFrom(
                partnerPlatformAssetMap
            ) ?: run {
                promise.reject(IllegalStateException("Invalid or missing Platform Asset parameters"))
                return
            }

            coroutineScope.launch {
                Log.v(MODULE_NAME, "launched - authorizePartnerPlayback")
                when (val result = authorizer.authorizePartnerPlayback(partnerPlatformAsset, headersMap)) {
                    is Result.Success -> {
                        Log.v(MODULE_NAME, "success_result = ${result.value}")
                        // Partner success data goes through its own converter, separate from the
                        // regular token conversion.
                        promise.resolve(ConversionUtils.toPartnerAuthorizationDataJS(result.value))
                    }

                    is Result.Failure -> {
                        Log.v(MODULE_NAME, "failure_result = ${result.value}")
                        promise.reject("-1", ConversionUtils.toErrorJS(result.value))
                    }
                }
            }
        } else {
            promise.reject(IllegalStateException("contentAuthorizer is not configured"))
        }
    }

    @ReactMethod
    fun dispose(promise: Promise) {
        // Only drops the shared reference. Calls already launched finish on their captured
        // instance, and `initWithConfig` may be called again afterwards.
        contentAuthorizer = null
        promise.resolve(null)
    }

    companion object {
        private const val MODULE_NAME = "QPNxgContentAuthorizer"
        /**
         * Companion-level and mutable, so the configured authorizer outlives any single module
         * instance and is reachable by other code that reads this property.
         */
        var contentAuthorizer: ContentAuthorizer? = null
    }
}
