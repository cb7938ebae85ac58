// Stand-in routes for the player SDK's extras (see Backend.kt): favourites, speed test downloads,
// Triton sideband metadata (server-sent events from data/sdk-extras/triton-sbm.json), Brightcove VMAP
// ads and WebVTT thumbnails (data/sdk-extras/vmap.xml, thumbnails.vtt), the Triton audio stream (a WAV tone)
// an IMA VAST ad tag (data/sdk-extras/vast.xml) and the Triton ads' VAST with a companion banner
// (data/sdk-extras/companion-vast.xml), its page and its tracking calls.
// State: favourites per user (X-Authorization token); the ad tracking calls received ("sdkExtras.adTracking").
package backend

import com.google.gson.JsonObject
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

private fun extrasEnvelope(data: Any? = null, code: Int = 0, message: String = "OK"): Map<String, Any?> {
    val header = linkedMapOf<String, Any?>("source" to "stand-in", "code" to code, "message" to message,
        "system_time" to System.currentTimeMillis(),
        "errors" to if (code == 0) emptyList() else listOf(mapOf("code" to code, "description" to message)))
    return if (data == null) mapOf("header" to header) else mapOf("header" to header, "data" to data)
}

/** The user a call acts for; null when the call lacks the platform or the user token. */
private fun Request.extrasUser(): String? =
    if (header("Authorization")?.startsWith("Bearer ") == true) header("X-Authorization") else null

@Suppress("UNCHECKED_CAST")
private fun Backend.favourites(user: String): ConcurrentHashMap<String, Long> =
    (state.getOrPut("sdkExtras.favourites") { ConcurrentHashMap<String, ConcurrentHashMap<String, Long>>() }
        as ConcurrentHashMap<String, ConcurrentHashMap<String, Long>>).getOrPut(user) { ConcurrentHashMap() }

/** About eight seconds of 4 kHz, 8-bit mono PCM (a saw tone) in a WAV file. */
private fun tone(samples: Int = 0x7F40): ByteArray = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN).apply {
    put("RIFF".toByteArray()); putInt(36 + samples); put("WAVEfmt ".toByteArray()); putInt(16)
    putShort(1); putShort(1); putInt(4096); putInt(4096); putShort(1); putShort(8)
    put("data".toByteArray()); putInt(samples)
    repeat(samples) { put((it % 0x40 + 0x20).toByte()) }
}.array()

fun Backend.sdkExtrasRoutes(): Backend = apply {
    val unauthorized = json(extrasEnvelope(code = 401, message = "Unauthorized"), 401)

    // Favourites: {fav}/user/favorite/list|count|create|delete/{id}|lookup/{id}
    route("GET", "(?:/.*)?/user/favorite/list") { req, _ ->
        val user = req.extrasUser() ?: return@route unauthorized
        val ascending = listOf(req.query["sort"], req.query["order"]).any { it.equals("ASC", true) }
        val records = favourites(user).entries.map { mapOf("itemId" to it.key, "ut" to it.value) }
            .sortedBy { it["ut"] as Long }.let { if (ascending) it else it.reversed() }
        val size = req.query["pageSize"]?.toInt() ?: records.size
        val page = req.query["pageNumber"]?.toInt() ?: 1
        json(extrasEnvelope(records.drop((page - 1) * size).take(size)))
    }
    route("GET", "(?:/.*)?/user/favorite/count") { req, _ ->
        val user = req.extrasUser() ?: return@route unauthorized
        json(extrasEnvelope(mapOf("count" to favourites(user).size)))
    }
    route("PUT", "(?:/.*)?/user/favorite/create") { req, _ ->
        val user = req.extrasUser() ?: return@route unauthorized
        val itemId = (req.json() as? JsonObject)?.get("itemId")?.asString
            ?: return@route json(extrasEnvelope(code = 400, message = "itemId is required"), 400)
        favourites(user)[itemId] = System.currentTimeMillis()
        json(extrasEnvelope())
    }
    route("DELETE", "(?:/.*)?/user/favorite/delete/([^/]+)") { req, g ->
        val user = req.extrasUser() ?: return@route unauthorized
        if (favourites(user).remove(g[0]) == null) json(extrasEnvelope(code = 404, message = "No favourite ${g[0]}"))
        else json(extrasEnvelope())
    }
    route("GET", "(?:/.*)?/user/favorite/lookup/([^/]+)") { req, g ->
        val user = req.extrasUser() ?: return@route unauthorized
        val ut = favourites(user)[g[0]] ?: return@route json(extrasEnvelope(code = 404, message = "No favourite ${g[0]}"))
        json(extrasEnvelope(mapOf("itemId" to g[0], "ut" to ut)))
    }

    // Speed test files: /speedtest/{bytes}, ?rate={bytes per second} sends them throttled
    route("GET", "/speedtest/(\\d+)") { req, g ->
        Response(200, "0".repeat(g[0].toInt()), "application/octet-stream").apply { bytesPerSecond = req.query["rate"]?.toInt() ?: 0 }
    }

    // Triton sideband metadata: one server-sent event per cue point of the session (sbmid); {base} is this server.
    route("GET", "/triton/sbm") { req, _ ->
        if (req.query["sbmid"].isNullOrBlank()) return@route Response(400, "sbmid is required", "text/plain")
        Response(200, data("sdk-extras/triton-sbm.json").asJsonArray.joinToString("") { "data: $it\n\n" }.replace("{base}", baseUrl), "text/event-stream")
    }

    // Triton audio stream of a session (sbmid); ?rate={bytes per second} sends it throttled
    route("GET", "/triton/stream\\.wav") { req, _ ->
        if (req.query["sbmid"].isNullOrBlank()) return@route Response(400, "sbmid is required", "text/plain")
        Response(200, "", "audio/wav").apply { bytes = tone(); bytesPerSecond = req.query["rate"]?.toInt() ?: 0 }
    }

    // Brightcove VMAP of a video and the WebVTT thumbnails of its stitched stream; {base} is this server.
    val dataDir = File(System.getProperty("backend.data", "stubs/backend/data"), "sdk-extras")
    fun template(req: Request, name: String, id: String) = File(dataDir, name).readText()
        .replace("{base}", req.header("Host")?.let { "http://$it/" } ?: baseUrl).replace("{id}", id)
    route("GET", "/ads/vmap/([\\w-]+)") { req, g -> Response(200, template(req, "vmap.xml", g[0]), "application/xml") }
    route("GET", "/ads/thumbnails/([\\w-]+)\\.vtt") { req, g -> Response(200, template(req, "thumbnails.vtt", g[0]), "text/vtt") }
    route("GET", "/ads/vast/([\\w-]+)") { req, g -> Response(200, template(req, "vast.xml", g[0]), "application/xml") }

    // Triton ad VAST with a 300x250 companion: its page (a plain coloured box) and its tracking calls, kept as "{event}:{ad}".
    route("GET", "/triton/vast/([\\w-]+)") { req, g -> Response(200, template(req, "companion-vast.xml", g[0]), "application/xml") }
    route("GET", "/ads/companion/([\\w-]+)") { _, g ->
        Response(200, "<html><body style=\"margin:0;background:#1565C0;color:#FFFFFF\"><h1>Companion ${g[0]}</h1></body></html>", "text/html")
    }
    route("GET", "/ads/track/(\\w+)") { req, g ->
        @Suppress("UNCHECKED_CAST")
        (state.getOrPut("sdkExtras.adTracking") { ConcurrentLinkedQueue<String>() } as ConcurrentLinkedQueue<String>).add("${g[0]}:${req.query["ad"]}")
        Response(200, "", "text/plain")
    }
}
