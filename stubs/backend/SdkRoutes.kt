// Stand-in for the platform services the player SDK's foundation calls: device registration
// (device/app/register), content and partner authorization (media/content/authorize,
// partner/content/authorize), licence refresh (media/license/refresh) and the DRM licence servers
// (drm/*/license, which always refuse). The OAuth token comes from the TV routes (/oauth/token);
// calls whose Bearer token that route did not issue are refused with 401. Answers follow the
// requests: a device is known once registered, the X-Device-Id JWS must verify with the secret
// issued to it, and a licence refresh token must be one a content authorization issued.
// Data: stubs/backend/data/sdk/platform.json.
package backend

import com.google.gson.JsonObject
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

private const val PLATFORM = "sdk/platform.json"

/** The platform envelope; a failure carries its code in header.errors as well. */
private fun Backend.platformAnswer(data: Any? = null, code: Int = 0, message: String = "OK", status: Int = 200): Response {
    val header = mutableMapOf<String, Any>("source" to "platform", "code" to code, "message" to message,
        "system_time" to System.currentTimeMillis())
    if (code != 0) header["errors"] = listOf(mapOf("code" to code, "description" to message))
    return json(if (data == null) mapOf("header" to header) else mapOf("header" to header, "data" to data), status)
}

@Suppress("UNCHECKED_CAST")
private fun <T : Any> Backend.sdkMap(key: String): ConcurrentHashMap<String, T> =
    state.getOrPut(key) { ConcurrentHashMap<String, T>() } as ConcurrentHashMap<String, T>

/** Null when the call carries a Bearer token issued by /oauth/token and a user token, else the refusal. */
private fun Backend.refusedCredentials(req: Request): Response? {
    val bearer = req.header("Authorization")?.removePrefix("Bearer ")
    if (bearer == null || (state["tv.oauth"] as? Map<*, *>)?.containsKey(bearer) != true)
        return platformAnswer(code = 401, message = "Not authorized", status = 401)
    if (req.header("X-Authorization") == null) return platformAnswer(code = 403, message = "Invalid X-Authorization", status = 403)
    return null
}

/** The device id of a valid X-Device-Id JWS (HS256 with the device's secret, not expired), else null. */
private fun Backend.verifiedDevice(req: Request): String? {
    val parts = req.header("X-Device-Id")?.split('.')?.takeIf { it.size == 3 } ?: return null
    val claims = gson.fromJson(String(Base64.getUrlDecoder().decode(parts[1])), JsonObject::class.java)
    val deviceId = claims.get("deviceId")?.asString ?: return null
    val secret = sdkMap<String>("sdk.devices")[deviceId] ?: return null
    val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
    val signature = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal("${parts[0]}.${parts[1]}".toByteArray()))
    val expiry = claims.get("exp")?.asLong ?: return null
    return deviceId.takeIf { signature == parts[2] && expiry > System.currentTimeMillis() / 1000 }
}

fun Backend.sdkRoutes(): Backend = apply {
    route("POST", ".*/device/app/register") { req, _ ->
        refusedCredentials(req)?.let { return@route it }
        val deviceId = req.json().asJsonObject.get("UniqueId")?.asString
            ?: return@route platformAnswer(code = 400, message = "UniqueId is required", status = 400)
        val secret = UUID.randomUUID().toString()
        sdkMap<String>("sdk.devices")[deviceId] = secret
        platformAnswer(mapOf("secret" to secret, "expiry" to data(PLATFORM).asJsonObject.get("deviceTokenExpirySeconds").asLong,
            "deviceId" to deviceId))
    }
    route("POST", ".*/media/content/authorize") { req, _ ->
        refusedCredentials(req)?.let { return@route it }
        val deviceId = verifiedDevice(req)
            ?: return@route platformAnswer(code = 50102, message = "Device not registered", status = 403)
        val platform = data(PLATFORM).asJsonObject
        val contentId = req.json().asJsonObject.get("contentId")?.asString.orEmpty()
        val content = platform.getAsJsonObject("contents").getAsJsonObject(contentId)
            ?: return@route platformAnswer(code = 40400, message = "Content $contentId not found", status = 404)
        val token = JsonObject().apply {
            addProperty("contentId", contentId)
            addProperty("contentUrl", baseUrl + content.get("contentUrl").asString)
            addProperty("mediaFormat", content.get("mediaFormat").asString)
            addProperty("drm", content.get("drm").asString)
            content.get("licenseUrl")?.let { addProperty("licenseUrl", baseUrl + it.asString) }
            content.get("keyframe")?.let { add("keyframe", it) }
            addProperty("heartbeatFlag", true)
            addProperty("heartbeatToken", "hb-" + UUID.randomUUID())
            addProperty("heartbeatFreq", platform.get("heartbeatFrequencyMs").asLong)
            addProperty("streamId", UUID.randomUUID().toString())
        }
        if (content.get("drm").asString != "none") {
            val refreshToken = "lrt-" + UUID.randomUUID()
            sdkMap<String>("sdk.licenseRefreshTokens")[refreshToken] = "$deviceId/$contentId"
            token.addProperty("licenseRefreshToken", refreshToken)
        }
        platformAnswer(token)
    }
    route("POST", ".*/partner/content/authorize") { req, _ ->
        refusedCredentials(req)?.let { return@route it }
        verifiedDevice(req) ?: return@route platformAnswer(code = 50102, message = "Device not registered", status = 403)
        val contentId = req.json().asJsonObject.get("contentId")?.asString.orEmpty()
        val partner = data(PLATFORM).asJsonObject.getAsJsonObject("partnerContents").getAsJsonObject(contentId)
            ?: return@route platformAnswer(code = 40400, message = "Partner content $contentId not found", status = 404)
        platformAnswer(mapOf("contentId" to contentId, "deeplinkUrl" to partner.get("deeplinkUrl").asString,
            "deeplinkToken" to "dlt-" + UUID.randomUUID()))
    }
    route("POST", ".*/media/license/refresh") { req, _ ->
        refusedCredentials(req)?.let { return@route it }
        val deviceId = verifiedDevice(req)
            ?: return@route platformAnswer(code = 50102, message = "Device not registered", status = 403)
        val body = req.json().asJsonObject
        val contentId = body.get("contentId")?.asString.orEmpty()
        val issuedFor = sdkMap<String>("sdk.licenseRefreshTokens")[body.get("licenseRefreshToken")?.asString.orEmpty()]
        if (issuedFor != "$deviceId/$contentId")
            return@route platformAnswer(code = 40301, message = "Unknown licence", status = 403)
        platformAnswer(mapOf("licenseUrl" to baseUrl + data(PLATFORM).asJsonObject.getAsJsonObject("contents")
            .getAsJsonObject(contentId).get("licenseUrl").asString + "?session=" + UUID.randomUUID()))
    }
    // The licence servers: no licence is ever granted here.
    route("POST", ".*/drm/[a-z]+/license") { _, _ -> Response(403, "licence refused", "text/plain") }
}
