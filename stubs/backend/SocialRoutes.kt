// Stand-in for the social SDK's backend: key validation, remote config, information pages and comments.
// Answers come from stubs/backend/data/social; edited comments are kept in `state`.
package backend

import com.google.gson.JsonObject
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

private fun ok(result: Any?) = mapOf("statusCode" to 2001, "statusMessage" to "Success", "result" to result)

fun Backend.socialRoutes(): Backend = apply {
    route("POST", "/v1/sdk/validate") { req, _ ->
        val body = req.json().asJsonObject
        val keys = data("social/keys.json").asJsonObject
        val apiKey = body.get("apiKey")?.asString.orEmpty()
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(keys.get("secretKey").asString.toByteArray(), "HmacSHA256"))
        val expected = mac.doFinal("$apiKey|${body.get("timestamp")?.asString}".toByteArray())
            .joinToString("") { "%02x".format(it) }
        if (apiKey != keys.get("apiKey").asString || body.get("signature")?.asString != expected) {
            json(mapOf("statusCode" to 4001, "statusMessage" to "API or Secret Key is not valid"))
        } else {
            val token = "social-" + Integer.toHexString((apiKey + body.get("imei")).hashCode())
            state["social.session.$token"] = apiKey
            json(ok(mapOf("accessToken" to token, "guest_token" to token, "is_vertical" to true)))
        }
    }
    route("GET", "/v1/sdk/config") { _, _ -> json(ok(data("social/config.json"))) }
    route("GET", "/v1/sdk/pages/(about|terms|privacy)") { _, g -> json(ok(mapOf("url" to baseUrl + "pages/${g[0]}.html"))) }
    route("GET", "/pages/(about|terms|privacy)\\.html") { _, g ->
        Response(200, data("social/pages.json").asJsonObject.get(g[0]).asString, "text/html")
    }
    route("PUT", "/v1/comment") { req, _ ->
        val body = req.json().asJsonObject
        val message = body.get("message")?.asString.orEmpty()
        if (message.isBlank()) {
            json(mapOf("statusCode" to 4000, "statusMessage" to "Comment is empty"), 400)
        } else {
            state["social.comment." + body.get("commentRefId")?.asString] = message
            json(ok(JsonObject().apply { addProperty("message", message) }))
        }
    }
}
