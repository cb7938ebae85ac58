// Stand-in for the social SDK's backend: key validation, remote config, information pages and comments.
// Answers come from stubs/backend/data/social; edited comments are kept in `state`.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** The feed's videos, each pointing at the media file this backend serves, with its kept like count. */
private fun Backend.videos(): List<JsonObject> = data("social/videos.json").asJsonArray.map { it.asJsonObject }.onEach {
    val id = it.get("videoId").asString
    it.addProperty("contentUrl", baseUrl + "media/$id.wav")
    it.addProperty("thumbnailUrl", baseUrl + "media/$id.png")
    it.addProperty("likeCount", it.get("likeCount").asLong + ((state["social.likes.$id"] as? Int) ?: 0))
}

/**
 * One second of a 440 Hz tone as 8 kHz 8-bit mono WAV: the clip every video plays. Samples stay below 128, so
 * every byte is ASCII and passes through the text body of a Response unchanged.
 */
private fun clip(): ByteArray {
    val rate = 8000
    val out = ByteArrayOutputStream()
    fun int(v: Int, n: Int) = repeat(n) { out.write((v shr (8 * it)) and 0xff) }
    out.write("RIFF".toByteArray()); int(36 + rate, 4); out.write("WAVEfmt ".toByteArray())
    int(16, 4); int(1, 2); int(1, 2); int(rate, 4); int(rate, 4); int(1, 2); int(8, 2)
    out.write("data".toByteArray()); int(rate, 4)
    repeat(rate) { out.write((64 + 60 * Math.sin(2 * Math.PI * 440 * it / rate)).toInt()) }
    return out.toByteArray()
}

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
    route("GET", "/v1/curation/rail/([\\w-]+)") { _, g ->
        val ids = data("social/rails.json").asJsonObject.get(g[0])?.asJsonArray?.map { it.asString }
        if (ids == null) json(mapOf("statusCode" to 4004, "statusMessage" to "No rail ${g[0]}"), 404)
        else json(ok(JsonArray().apply { ids.forEach { id -> videos().firstOrNull { it.get("videoId").asString == id }?.let(::add) } }))
    }
    route("GET", "/media/[\\w-]+\\.wav") { _, _ -> Response(200, String(clip(), Charsets.US_ASCII), "audio/wav") }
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
