package com.ixletor.vstb7.util

import java.nio.charset.Charset

/**
 * Function to Base64 encode [String]
 *
 * @param charset [Charset]
 * @return [String]
 * @hide
 */
internal fun String.toBase64(charset: Charset = Charsets.UTF_8): String {
    // UTF-8 by default, so the same text encodes identically whatever the platform default charset
    // is.
    return _Base64.encodeBase64(this.toByteArray(charset))
}

/**
 * Function to Base64 encode [ByteArray]
 *
 * @return [String]
 * @hide
 */
internal fun ByteArray.toBase64(): String {
    return _Base64.encodeBase64(this)
}

/**
 * Function to Base64 decode [String]
 *
 * @return [ByteArray]
 * @hide
 */
internal fun String.decodeBase64(): ByteArray {
    return _Base64.decodeBase64ToArray(this)
}
