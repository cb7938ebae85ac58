/*
 * Collects JWT payload claims in a map and serializes the map to a JSON object; a later call for
 * the same key, including through customClaim, replaces the earlier value.
 */
package com.ixletor.vstb7.jwt

class JWTPayloadBuilder {
    private val payloadJSON = mutableMapOf<String, Any>()

    fun iss(issuer: String) {
        payloadJSON["iss"] = issuer
    }

    fun sub(subject: String) {
        payloadJSON["sub"] = subject
    }

    fun aud(audience: String) {
        payloadJSON["aud"] = audience
    }

    // Epoch times are given in milliseconds and stored in seconds
    fun exp(expiryEpochTime: Long) {
        // Integer division truncates: 90_999 ms is stored as 90 seconds, as a Long, so it is
        // written as a JSON number.
        payloadJSON["exp"] = (expiryEpochTime / 1000)
    }

    fun nbf(notBeforeEpochTime: Long) {
        payloadJSON["nbf"] = (notBeforeEpochTime / 1000)
    }

    fun iat(issueAtEpochTime: Long) {
        payloadJSON["iat"] = (issueAtEpochTime / 1000)
    }

    fun jti(jwtID: String) {
        payloadJSON["jti"] = jwtID
    }

    fun customClaim(claimKey: String, claimValue: Any) {
        payloadJSON[claimKey] = claimValue
    }

    internal fun get(): String {
        return JWTMapJsonAdapter().toJson(payloadJSON)
    }
}
