// Stand-in for the platform's player-side services the SDK calls while content plays: bookmarks
// (user/bookmark/*), heartbeat (user/heartbeat/update) and stream concurrency (user/stream/*).
// Answers follow the requests: bookmarks are stored per user, heartbeat tokens are issued and
// checked, and stream creates past the limit in data/sdk-player/playback-rules.json are refused.
// It also serves clear media for offline downloads (offline/media/<name>.wav, sent at a slow rate) and
// seek-bar thumbnail sprites (image/<contentId>/<name>?width=: a shaded JPEG).
package backend

import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import javax.imageio.ImageIO
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap

private const val RULES = "sdk-player/playback-rules.json"

/** The platform envelope: header.code 0 is success; any other code carries errors. */
private fun Backend.envelope(data: Any? = null, code: Int = 0, message: String = "OK"): Response {
    val header = mutableMapOf<String, Any>("source" to "sdk-player", "code" to code, "message" to message,
        "system_time" to System.currentTimeMillis())
    if (code != 0) header["errors"] = listOf(mapOf("code" to code, "description" to message))
    return json(if (data == null) mapOf("header" to header) else mapOf("header" to header, "data" to data))
}


@Suppress("UNCHECKED_CAST")
private fun <T : Any> Backend.stateMap(key: String): ConcurrentHashMap<String, T> =
    state.getOrPut(key) { ConcurrentHashMap<String, T>() } as ConcurrentHashMap<String, T>

/** Active streams: user → (deviceId → itemId). */
private fun Backend.streams(user: String): ConcurrentHashMap<String, String> =
    stateMap<ConcurrentHashMap<String, String>>("sdkPlayer.streams").getOrPut(user) { ConcurrentHashMap() }

private fun Backend.rules(): JsonObject = data(RULES).asJsonObject

/** [seconds] of 8 kHz, 8-bit mono PCM (a saw tone) in a WAV file. */
private fun wav(seconds: Int): ByteArray {
    val samples = 8000 * seconds
    return ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()); putInt(36 + samples); put("WAVEfmt ".toByteArray()); putInt(16)
        putShort(1); putShort(1); putInt(8000); putInt(8000); putShort(1); putShort(8)
        put("data".toByteArray()); putInt(samples)
        repeat(samples) { put((it % 0x40 + 0x20).toByte()) }
    }.array()
}

/** A [width] wide, 9:16 high sprite (a square grid of 16:9 tiles), shaded from left to right. */
private fun sprite(width: Int): ByteArray {
    val image = BufferedImage(width, maxOf(1, width * 9 / 16), BufferedImage.TYPE_INT_RGB)
    for (x in 0 until image.width) for (y in 0 until image.height) image.setRGB(x, y, Color(255 * x / width, 90, 140).rgb)
    return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
}

fun Backend.sdkPlayerRoutes(): Backend = apply {
    // --- thumbnail sprites, ?width= wide ---
    route("GET", ".*/image/[^/]+/[^/]+") { req, _ ->
        Response(200, "", "image/jpeg").apply { bytes = sprite(req.query["width"]?.toIntOrNull() ?: 800) }
    }
    // --- clear media for offline downloads: ?seconds= long (default 8), sent at 32 kB/s ---
    route("GET", ".*/offline/media/[^/]+\\.wav") { req, _ ->
        Response(200, "", "audio/wav", bytesPerSecond = 32_000).apply { bytes = wav(req.query["seconds"]?.toIntOrNull() ?: 8) }
    }

    // --- bookmarks (the store the TV routes share: user -> itemId -> record) ---
    route("PUT", ".*/user/bookmark/create") { req, _ ->
        val body = req.json().asJsonObject
        val itemId = body.get("itemId")?.asString ?: return@route envelope(code = 400, message = "itemId is required")
        val record = ConcurrentHashMap<String, Any?>()
        listOf("itemId", "seasonId", "episodeId", "musicId").forEach { k -> body.get(k)?.takeIf { !it.isJsonNull }?.let { record[k] = it.asString } }
        listOf("offset", "snum", "epnum").forEach { k -> body.get(k)?.takeIf { !it.isJsonNull }?.let { record[k] = it.asLong } }
        record["ut"] = System.currentTimeMillis()
        bookmarks(userOf(req))[itemId] = record
        envelope()
    }
    route("GET", ".*/user/bookmark/lookup/([^/]+)") { req, g ->
        bookmarks(userOf(req))[g[0]]?.let { envelope(it) } ?: envelope(code = 404, message = "No bookmark for ${g[0]}")
    }
    route("GET", ".*/user/bookmark/list") { req, _ ->
        val all = bookmarks(userOf(req)).values.sortedByDescending { (it["ut"] as? Number)?.toLong() ?: 0L }
        val size = req.query["pageSize"]?.toIntOrNull() ?: all.size.coerceAtLeast(1)
        val page = req.query["pageNumber"]?.toIntOrNull() ?: 1
        envelope(all.drop((page - 1) * size).take(size))
    }
    route("GET", ".*/user/bookmark/count") { req, _ ->
        envelope(mapOf("count" to bookmarks(userOf(req)).size))
    }
    route("GET", ".*/user/bookmark/series/([^/]+)/episodes") { req, g ->
        envelope(bookmarks(userOf(req)).values.filter { it["seasonId"] == g[0] || it["itemId"] == g[0] })
    }
    route("DELETE", ".*/user/bookmark/delete/([^/]+)") { req, g ->
        if (bookmarks(userOf(req)).remove(g[0]) != null) envelope() else envelope(code = 404, message = "No bookmark for ${g[0]}")
    }
    route("DELETE", ".*/user/bookmark/series/([^/]+)/episode/([^/]+)") { req, g ->
        val marks = bookmarks(userOf(req))
        val key = marks.entries.firstOrNull { it.key == g[0] || it.value["episodeId"] == g[1] }?.key
        if (key != null && marks.remove(key) != null) envelope() else envelope(code = 404, message = "No bookmark for ${g[1]}")
    }

    // --- stream concurrency ---
    route("PUT", ".*/user/stream/create") { req, _ ->
        val body = req.json().asJsonObject
        val deviceId = body.get("deviceId")?.asString ?: return@route envelope(code = 400, message = "deviceId is required")
        val streams = streams(userOf(req))
        synchronized(streams) {
            val limit = rules().get("maxConcurrentStreams").asInt
            if (!streams.containsKey(deviceId) && streams.size >= limit)
                return@route envelope(code = 4091, message = "Concurrent stream limit of $limit reached")
            streams[deviceId] = body.get("itemId")?.asString ?: ""
        }
        envelope()
    }
    route("DELETE", ".*/user/stream/delete/([^/]+)") { req, g ->
        streams(userOf(req)).remove(g[0])
        envelope()
    }

    // --- heartbeat ---
    route("POST", ".*/user/heartbeat/update") { req, _ ->
        val body = req.json().asJsonObject
        val deviceId = body.get("deviceId")?.asString ?: return@route envelope(code = 400, message = "deviceId is required")
        val itemId = body.get("itemId")?.asString ?: return@route envelope(code = 400, message = "itemId is required")
        val tokens = stateMap<String>("sdkPlayer.heartbeatTokens")
        val sent = req.header("X-Heartbeat")
        if (sent.isNullOrEmpty()) return@route envelope(code = 401, message = "X-Heartbeat token missing")
        // A device's first heartbeat carries the token from content authorization; each answer
        // issues the next one, and an older token is refused.
        val expected = tokens["$deviceId/$itemId"]
        if (expected != null && expected != sent) return@route envelope(code = 401, message = "Stale heartbeat token")
        val next = "hb-${Integer.toHexString("$deviceId/$itemId/${System.nanoTime()}".hashCode())}"
        tokens["$deviceId/$itemId"] = next
        val rules = rules()
        val answer = mutableMapOf<String, Any>("heartbeatToken" to next)
        rules.getAsJsonObject("blackouts").get(itemId)?.asJsonObject?.let { b ->
            answer["blackoutAction"] = b.get("blackoutAction").asString
            answer["blackoutUrl"] = baseUrl + b.get("blackoutUrl").asString
        }
        val streamGone = streams(userOf(req)).let { it.isNotEmpty() && !it.containsKey(deviceId) }
        answer["heartbeatAction"] = when {
            rules.getAsJsonArray("notEntitled").any { it.asString == itemId } -> "ABORT_NOT_ENTITLED"
            streamGone -> "GRACEFUL_STOP"
            else -> "CONTINUE"
        }
        envelope(answer)
    }
}
