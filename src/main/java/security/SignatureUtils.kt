/*
 * Signs the key-validation request: HMAC-SHA256 with the secret key over "apiKey|timestamp", hex encoded.
 */
package security

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object SignatureUtils {
    fun generate(apiKey: String, timestamp: String, secretKey: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secretKey.toByteArray(), "HmacSHA256"))
        return mac.doFinal("$apiKey|$timestamp".toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
