/*
 * Turns header and payload JSON into a compact JWS. Each part is UTF-8 encoded and
 * base64url-encoded, the algorithm signs the encoded parts, and the three pieces are joined with
 * dots. Instances come from create, which configures a JWTBuilder.
 */
package com.ixletor.vstb7.jwt

import com.ixletor.vstb7.util.BASE64_URL_SAFE
import com.ixletor.vstb7.util.encodeBase64

/**
 * Creates a signed JWT (JWS) from the given header and payload JSON.
 */
class JWTCreator(
    private val algorithm: Algorithm,
    private val headerJson: String,
    private val payloadJson: String)
{
    fun jws(): String {
        val headerBase64Encoded = headerJson.toByteArray(Charsets.UTF_8).encodeBase64(
            BASE64_URL_SAFE, true)
        val payloadBase64Encoded = payloadJson.toByteArray(Charsets.UTF_8).encodeBase64(
            BASE64_URL_SAFE, true)
        // The signature covers the encoded text, not the raw JSON; with NONE, sign returns no
        // bytes.
        val signatureBase64Encoded = algorithm.sign(headerBase64Encoded.toByteArray(Charsets.UTF_8), payloadBase64Encoded.toByteArray(Charsets.UTF_8))
                .encodeBase64(BASE64_URL_SAFE, true)
        return "$headerBase64Encoded.$payloadBase64Encoded.$signatureBase64Encoded"
    }

    private fun jwe(): String {
        TODO()
    }

    companion object {
        @JvmStatic
        fun create(jwtBuilderConfig: JWTBuilder.() -> Unit): JWTCreator {
            val jwtBuilder = JWTBuilder()
            jwtBuilderConfig.invoke(jwtBuilder)
            return jwtBuilder.get(ignoreType = true)
        }
    }
}
