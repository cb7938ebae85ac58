/*
 * Builds a token with JWTCreator's builder and checks it independently. The test splits the
 * compact form into its parts and Base64url-decodes the header and payload. It then recomputes
 * HMAC-SHA256 over "header.payload" with the same secret and compares the result with the
 * signature part.
 */
package com.ixletor.vstb7.jwt

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class JWTCreatorTest {

    @Test
    fun createsAnHs256JwsWhoseSignatureVerifiesWithTheSecret() {
        val jws = JWTCreator.create {
            algorithm(HMACAlgorithm("device-secret".toByteArray()))
            payload {
                customClaim("deviceId", "device-1")
                aud("playback-auth-service")
                exp(1_300_000L)
            }
        }.jws()

        // Destructuring takes the first three dot-separated parts: header, payload and signature.
        val (header, payload, signature) = jws.split('.')
        val decode = { part: String -> String(Base64.getUrlDecoder().decode(part)) }
        assertTrue(decode(header).contains("\"alg\":\"HS256\""))
        assertTrue(decode(payload).contains("\"deviceId\":\"device-1\""))
        // Epoch times are given in ms and written in seconds.
        assertTrue(Regex("\"exp\":1300[,}]").containsMatchIn(decode(payload)))
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("device-secret".toByteArray(), "HmacSHA256")) }
        // The expected signature is encoded without padding, as the signature part of the token
        // is.
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal("$header.$payload".toByteArray())), signature)
    }
}
