package com.ixletor.vstb7.platform

import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.http.Call
import com.ixletor.vstb7.platform.internal.PlatformAuthorizerImpl
import com.ixletor.vstb7.platform.oauth2.OAuthService
import com.ixletor.vstb7.platform.oauth2.model.AuthorizationData

public interface PlatformAuthorizer {

    /**
     * Authorizes and obtains access token if required and notifies the result in the callback argument.
     *
     * @param callback  The callback to receive the authorization result.
     */
    public fun ensureAuthorization(
        callback: Callback<AuthorizationData, Error> = Callback { _, _ -> }
    ): Call<*, *>?

    /**
     * Authorizes and obtains access token asynchronously.
     * This is a suspend function to allow it to be called from Coroutine.
     *
     * @return  [Result<AuthorizationData, Error>] which will either have an [AuthorizationData] instance if
     * the authorization is successful else an instance of [Error] with appropriate reason of failure.
     */
    public suspend fun ensureAuthorization(): Result<AuthorizationData, out Error>

    public val oAuthService: OAuthService

    public fun dispose()

    public val userAuthorizationDelegate : UserAuthorizationDelegate

    public val disposeAuthTokenOnBackground: Boolean

    public val platformAuthConfig: PlatformAuthConfig

    /**
     * `Builder` class is used to construct the instance of type [PlatformAuthorizer].
     */
    public class Builder {

        private var platformAuthConfig: PlatformAuthConfig? = null
        private var userAuthDelegate : UserAuthorizationDelegate? = null
        /**
         * Stays false unless the setter is called, and is passed to the authorizer unchanged.
         */
        private var disposeAuthTokenOnBackground : Boolean = false

        public fun withConfig(platformAuthConfig: PlatformAuthConfig): Builder = apply { this.platformAuthConfig = platformAuthConfig }

        public fun userAuthorizationDelegate(userAuthDelegate : UserAuthorizationDelegate): Builder = apply {  this.userAuthDelegate = userAuthDelegate }

        public fun disposeAuthTokenOnBackground(disposeAuthTokenOnBackground : Boolean): Builder = apply {  this.disposeAuthTokenOnBackground = disposeAuthTokenOnBackground }

        /**
         * One authorizer per process. The guard reads the companion field, so a second call fails
         * even from a new Builder.
         */
        public fun build(context: Any): PlatformAuthorizer {
            return if (internalInstance != null) {
                throw IllegalStateException("PlatformAuthorizer can be built only once.")
            } else {
                // A missing config or delegate throws before the assignment. internalInstance then
                // stays null, so build can be called again once the gaps are filled.
                internalInstance = PlatformAuthorizerImpl(
                    context,
                    platformAuthConfig
                        ?: throw IllegalArgumentException("PlatformConfig cannot be null"),
                    userAuthDelegate
                       ?: throw IllegalArgumentException("UserAuthorizationDelegate cannot be null"),
                    disposeAuthTokenOnBackground
                )
                // Returns the instance just stored, the same one later read through instance.
                internalInstance!!
            }
        }
    }

    /**
     * A companion object to retrieve the instance of [PlatformAuthorizer] previously created.
     */
    public companion object {

        internal var internalInstance: PlatformAuthorizer? = null

        /**
         * Null until a build succeeds.
         */
        @JvmStatic
        public fun getInstance(): PlatformAuthorizer? { return internalInstance }
    }
}
