/*
 * Checks the Jose native module through the JS host. A JWE sealed by encrypt with a freshly
 * generated RSA public key must open with decrypt and the private key. A decrypt request without
 * its jwe field must come back through the error path with a coded error.
 */
package com.bramezo

import com.facebook.react.bridge.JavaOnlyMap
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.garrorel.app.JsHost
import tv.garrorel.app.MainApplication
import tv.garrorel.app.ShadowWidevine

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [ShadowWidevine::class])
class JoseModuleTest {

    /**
     * Stops the program JsHost started, so the next test begins with a new one.
     */
    @After
    fun tearDown() = JsHost.stopProgram()

    /** What Jose.encrypt seals for a public key, Jose.decrypt opens with the private key; a request without its token is refused. */
    @Test
    fun encryptDecryptRoundTripAndMalformedRequest() {
        val host = JsHost()
        // A new 2048-bit key each run, so the test depends on no fixed key material.
        val key = RSAKeyGenerator(2048).generate()
        val jwe = host.call("Jose", "encrypt", JavaOnlyMap.of("payload", "{\"pin\":\"1234\"}",
            "key", key.toPublicJWK().toJSONString(), "alg", "RSA-OAEP-256", "enc", "A256GCM"))!!.value as String
        // A compact JWE has five dot-separated parts: header, encrypted key, IV, ciphertext and
        // tag.
        assertEquals(5, jwe.split('.').size)
        val opened = host.call("Jose", "decrypt", JavaOnlyMap.of("jwe", jwe, "key", key.toJSONString()))!!
        assertEquals("{\"pin\":\"1234\"}", opened.value)

        // The map lacks the jwe field, so decrypt answers with an error whose code is
        // E_INVALID_REQUEST instead of a value.
        val refused = host.call("Jose", "decrypt", JavaOnlyMap.of("key", key.toJSONString()))!!
        assertEquals("E_INVALID_REQUEST", refused.error!!.getString("code"))
    }
}
