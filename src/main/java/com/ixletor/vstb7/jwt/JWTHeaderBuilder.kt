/*
 * Collects JWT header fields as string values in a map and serializes the map to a JSON object;
 * setting a field again replaces its earlier value.
 */
package com.ixletor.vstb7.jwt

class JWTHeaderBuilder {

    private val headerJSON = mutableMapOf<String, Any>()

    fun typ(type: String) {
        headerJSON["typ"] = type
    }

    fun cty(contentType: String) {
        headerJSON["cty"] = contentType
    }

    fun alg(algorithm: String) {
        headerJSON["alg"] = algorithm
    }

    fun kid(keyID: String) {
        headerJSON["kid"] = keyID
    }

    internal fun has(key: String): Boolean = headerJSON.containsKey(key)

    internal fun get(): String {
        return JWTMapJsonAdapter().toJson(headerJSON)
    }

}
