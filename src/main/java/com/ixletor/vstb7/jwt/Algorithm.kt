package com.ixletor.vstb7.jwt

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

private const val ALGORITHM_HMAC_SHA256: String = "HmacSHA256"

private const val JWT_ALGORITHM_HMAC_SHA256: String = "HS256"

// '.' written between the encoded header and payload
private const val JWT_PART_SEPARATOR: Byte = 46

/**
 * A JWS signing algorithm: [name] goes into the "alg" header, [description] names the JCA algorithm.
 */
abstract class Algorithm(val name: String, val description: String) {
    abstract fun sign(headerBytes: ByteArray, payloadBytes: ByteArray): ByteArray

    companion object {
        /** Unsecured JWS: no signature. */
        @JvmField
        val NONE: Algorithm = object : Algorithm("none", "none") {
            override fun sign(headerBytes: ByteArray, payloadBytes: ByteArray) = ByteArray(0)
        }
    }
}

/**
 * Signs header, then the separator byte, then payload in one MAC. description serves as both the
 * Mac algorithm and the key type.
 */
internal fun Algorithm.createSignatureFor(secretBytes: ByteArray, headerBytes: ByteArray, payloadBytes: ByteArray): ByteArray {
    val mac = Mac.getInstance(description)
    mac.init(SecretKeySpec(secretBytes, description))
    mac.update(headerBytes)
    mac.update(JWT_PART_SEPARATOR)
    return mac.doFinal(payloadBytes)
}
