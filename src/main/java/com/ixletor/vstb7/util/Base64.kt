package com.ixletor.vstb7.util

import java.util.Base64

/**
 * Flag for [encodeBase64]: the URL- and file-safe alphabet ('-' and '_') with no '=' padding, as a
 * JWS needs.
 */
const val BASE64_URL_SAFE: Int = 1

/**
 * Encodes in Base64; [noWrap] false breaks the output into MIME lines.
 */
fun ByteArray.encodeBase64(flags: Int, noWrap: Boolean): String = when {
    flags and BASE64_URL_SAFE != 0 -> Base64.getUrlEncoder().withoutPadding()
    noWrap -> Base64.getEncoder()
    else -> Base64.getMimeEncoder()
}.encodeToString(this)

internal object _Base64 {
    fun encodeBase64(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    fun decodeBase64ToArray(value: String): ByteArray = Base64.getDecoder().decode(value)
}
