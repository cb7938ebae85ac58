/*
 * Signs JWT input with HS256 by passing this algorithm, its secret bytes and the header and
 * payload bytes to createSignatureFor.
 */
package com.ixletor.vstb7.jwt

/**
 * HMAC256 signing algorithm to use in JWT creation.
 *
 * @param secretBytes secret key to use for signing.
 */
class HMACAlgorithm(private val secretBytes: ByteArray) : Algorithm("HS256", "HmacSHA256") {

  public override fun sign(headerBytes: ByteArray, payloadBytes: ByteArray): ByteArray {
    return createSignatureFor(this.secretBytes, headerBytes, payloadBytes)
  }
}
