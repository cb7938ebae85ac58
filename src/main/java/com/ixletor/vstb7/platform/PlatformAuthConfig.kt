/*
 * Collects the four string values needed to authorize with the platform server through a fluent
 * builder, then holds them in an immutable config. The constructor is private, so the builder is
 * the only way to create one. Each setter returns the same builder for chaining, and build checks
 * that every value was set.
 */
package com.ixletor.vstb7.platform

/**
 * `PlatformAuthConfig` is a simple DTO object which holds the configuration required to authorize an app with the
 * platform server.
 */
public class PlatformAuthConfig private constructor(
    public val id: String,
    public val secret: String,
    public val xClientID: String,
    public val tokenEndPoint: String,
) {

    public class Builder {

        private var clientID: String? = null
        private var clientSecret: String? = null
        private var tokenEndPoint: String? = null
        private var xClientID: String? = null

        public fun id(clientID: String): Builder = apply { this.clientID = clientID }

        public fun secret(clientSecret: String): Builder = apply { this.clientSecret = clientSecret }

        public fun xClientId(xClientID: String): Builder = apply { this.xClientID = xClientID }

        public fun tokenEndPointURL(tokenEndPoint: String): Builder = apply { this.tokenEndPoint = tokenEndPoint }

        /**
         * Values are checked in the order client ID, secret, X-Client-Id, token endpoint, so only
         * the first unset one is reported, while empty strings pass.
         */
        public fun build(): PlatformAuthConfig = PlatformAuthConfig(
            clientID
                ?: throw IllegalArgumentException("Client ID cannot be null"),
            clientSecret
                ?: throw IllegalArgumentException("Client Secret cannot be null"),
            xClientID
                ?: throw IllegalArgumentException("\"X-Client-Id\" request header value cannot be null"),
            tokenEndPoint
                ?: throw IllegalArgumentException("Token EndPoint URL cannot be null")
        )
    }
}
