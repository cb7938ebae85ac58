/*
 * JWE encryption and decryption for the Jose module, on nimbus-jose-jwt. The key is a JWK (JSON text):
 * RSA, EC or symmetric ("oct"; alg "dir" uses it directly, A*KW wraps a content key with it).
 * encrypt {payload, key, alg, enc} resolves the compact JWE; decrypt {jwe, key} resolves the payload.
 * A request without one of its fields rejects with E_INVALID_REQUEST; a key, token or algorithm that the
 * library refuses rejects with E_JOSE.
 */
package crypto

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEDecrypter
import com.nimbusds.jose.JWEEncrypter
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JOSEException
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.AESDecrypter
import com.nimbusds.jose.crypto.AESEncrypter
import com.nimbusds.jose.crypto.DirectDecrypter
import com.nimbusds.jose.crypto.DirectEncrypter
import com.nimbusds.jose.crypto.ECDHDecrypter
import com.nimbusds.jose.crypto.ECDHEncrypter
import com.nimbusds.jose.crypto.RSADecrypter
import com.nimbusds.jose.crypto.RSAEncrypter
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.jwk.JWK
import com.nimbusds.jose.jwk.OctetSequenceKey
import com.nimbusds.jose.jwk.RSAKey
import java.text.ParseException

object Cipher {

  fun encrypt(request: ReadableMap, promise: Promise) = settle(request, arrayOf("payload", "key", "alg", "enc"), promise) {
    val alg = JWEAlgorithm.parse(request.getString("alg"))
    val jwe = JWEObject(JWEHeader(alg, EncryptionMethod.parse(request.getString("enc"))), Payload(request.getString("payload")))
    jwe.encrypt(encrypterFor(JWK.parse(request.getString("key")), alg))
    jwe.serialize()
  }

  fun decrypt(request: ReadableMap, promise: Promise) = settle(request, arrayOf("jwe", "key"), promise) {
    val jwe = JWEObject.parse(request.getString("jwe"))
    jwe.decrypt(decrypterFor(JWK.parse(request.getString("key")), jwe.header.algorithm))
    jwe.payload.toString()
  }

  private fun settle(request: ReadableMap, fields: Array<String>, promise: Promise, block: () -> String) {
    val missing = fields.filter { !request.hasKey(it) || request.getType(it) != ReadableType.String || request.getString(it).isNullOrEmpty() }
    if (missing.isNotEmpty()) {
      promise.reject("E_INVALID_REQUEST", "Missing or empty: ${missing.joinToString()}")
      return
    }
    try {
      promise.resolve(block())
    } catch (e: JOSEException) {
      promise.reject("E_JOSE", e)
    } catch (e: ParseException) {
      promise.reject("E_JOSE", e)
    } catch (e: IllegalStateException) {
      promise.reject("E_JOSE", e)
    }
  }

  private fun encrypterFor(key: JWK, alg: JWEAlgorithm): JWEEncrypter = when (key) {
    is RSAKey -> RSAEncrypter(key)
    is ECKey -> ECDHEncrypter(key)
    is OctetSequenceKey -> if (alg == JWEAlgorithm.DIR) DirectEncrypter(key) else AESEncrypter(key)
    else -> throw JOSEException("Unsupported key type ${key.keyType}")
  }

  private fun decrypterFor(key: JWK, alg: JWEAlgorithm): JWEDecrypter = when (key) {
    is RSAKey -> RSADecrypter(key)
    is ECKey -> ECDHDecrypter(key)
    is OctetSequenceKey -> if (alg == JWEAlgorithm.DIR) DirectDecrypter(key) else AESDecrypter(key)
    else -> throw JOSEException("Unsupported key type ${key.keyType}")
  }
}
