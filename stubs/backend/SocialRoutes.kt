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
    it.add("contentUrl", JsonArray().apply { add(JsonObject().apply { add("urls", JsonArray().apply { add(baseUrl + "media/$id.mp4") }) }) })
    it.addProperty("thumbnailUrl", baseUrl + "media/$id.png")
    it.addProperty("likeCount", it.get("likeCount").asLong + ((state["social.likes.$id"] as? Int) ?: 0))
    it.addProperty("viewsCount", it.get("viewsCount").asLong + ((state["social.views.$id"] as? Int) ?: 0))
    it.addProperty("userId", it.getAsJsonObject("user").get("userId").asString)
}

/** Page `page` (from 1) of `limit` items. */
private fun <T> List<T>.page(req: Request): List<T> {
    val limit = req.query["limit"]?.toIntOrNull() ?: 10
    val page = req.query["page"]?.toIntOrNull() ?: 1
    return drop((page - 1) * limit).take(limit)
}

private fun JsonObject.has(key: String, value: String) =
    get(key)?.let { if (it.isJsonArray) it.asJsonArray.any { v -> v.asString == value } else it.asString == value } == true

private fun Backend.videoList(req: Request, videos: List<JsonObject>) =
    json(ok(mapOf("total" to videos.size, "listVideo" to videos.page(req))))

private fun Backend.count(key: String, by: Int) = state.merge(key, by) { a, b -> (a as Int) + (b as Int) }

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
    route("GET", "/v1/feed") { req, _ -> json(ok(mapOf("videos" to videos().page(req)))) }
    route("GET", "/v1/discover/fresh") { req, _ ->
        val all = videos().reversed().onEach { it.addProperty("isLike", state.containsKey("social.liked." + it.get("videoId").asString)) }
        json(ok(mapOf("total" to all.size, "data" to all.page(req))))
    }
    route("GET", "/v1/discover/search") { req, _ ->
        val q = req.query["q"].orEmpty()
        val found = videos().filter { it.get("title").asString.contains(q, true) || it.get("description").asString.contains(q, true) }
        json(ok(mapOf("total" to found.size, "data" to found.page(req))))
    }
    route("GET", "/v1/curation/widget/([\\w-]+)") { req, g ->
        val ids = data("social/rails.json").asJsonObject.get(g[0])?.asJsonArray?.map { it.asString }.orEmpty()
        json(ok(mapOf("data" to ids.mapNotNull { id -> videos().firstOrNull { it.has("videoId", id) } }.page(req).map { mapOf("video" to it) })))
    }
    route("GET", "/v1/challenge/([\\w-]+)") { req, g ->
        json(ok(mapOf("challengeDetailInfo" to mapOf("videos" to videos().filter { it.has("hashtags", g[0]) }.page(req)))))
    }
    route("GET", "/v1/hashtag/([\\w-]+)/videos") { req, g -> videoList(req, videos().filter { it.has("hashtags", g[0]) }) }
    route("GET", "/v1/user/([\\w-]+)/videos") { req, g -> videoList(req, videos().filter { it.has("userId", g[0]) }) }
    route("GET", "/v1/timeline/([\\w-]+)/videos") { req, _ -> videoList(req, videos()) }
    route("GET", "/v1/product/([\\w-]+)/videos") { req, _ -> videoList(req, emptyList()) }
    route("POST", "/v1/video/meta") { req, _ ->
        val ids = req.json().asJsonObject.getAsJsonArray("ids")?.map { it.asString }.orEmpty()
        val found = ids.mapNotNull { id -> videos().firstOrNull { it.has("videoId", id) } }
        json(ok(mapOf("total" to found.size, "listVideo" to found)))
    }
    route("GET", "/v1/video/([\\w-]+)") { _, g ->
        val video = videos().firstOrNull { it.has("videoId", g[0]) }
        if (video == null) json(mapOf("statusCode" to 2002, "statusMessage" to "No video ${g[0]}", "result" to emptyMap<String, Any>()))
        else json(ok(mapOf("videoData" to video.apply { addProperty("isVideoLike", state.containsKey("social.liked." + g[0])) })))
    }
    route("POST", "/v1/video/likes/status") { req, _ ->
        val ids = req.json().asJsonObject.getAsJsonArray("videoIds")?.map { it.asString }.orEmpty()
        json(ok(mapOf("videosId" to ids.filter { state.containsKey("social.liked.$it") })))
    }
    route("POST", "/v1/video/([\\w-]+)/(like|unlike|view)") { _, g ->
        val id = g[0]
        when (g[1]) {
            "like" -> if (state.putIfAbsent("social.liked.$id", true) == null) count("social.likes.$id", 1)
            "unlike" -> if (state.remove("social.liked.$id") != null) count("social.likes.$id", -1)
            else -> count("social.views.$id", 1)
        }
        json(mapOf("statusCode" to 2001, "success" to true, "result" to mapOf("assetId" to id, "eventRefId" to (state["social.views.$id"] ?: 0))))
    }
    route("POST", "/v1/(analytics/events|product/event)") { req, g ->
        @Suppress("UNCHECKED_CAST")
        val log = state.getOrPut("social.${g[0]}") { java.util.concurrent.CopyOnWriteArrayList<String>() } as MutableList<String>
        log += req.body
        json(ok(emptyMap<String, Any>()))
    }
    // The discover screen's widgets; a video widget holds the videos of the rail of its id (rails.json)
    route("GET", "/v1/curation/widgets") { req, _ ->
        val rails = data("social/rails.json").asJsonObject
        val widgets = data("social/widgets.json").asJsonArray.map { it.asJsonObject }.onEach { w ->
            rails.get(w.get("widgetId").asString)?.asJsonArray?.let { ids ->
                w.add("data", JsonArray().apply {
                    ids.forEach { id -> videos().firstOrNull { it.has("videoId", id.asString) }?.let { v ->
                        add(JsonObject().apply { addProperty("id", id.asString); addProperty("displayName", v.get("title").asString); add("video", v) })
                    } }
                })
            }
        }
        json(ok(mapOf("total" to widgets.size, "data" to widgets.page(req))))
    }
    // Search suggestions: the videos whose title or description holds q, and the hashtags that do
    route("GET", "/v1/discover/suggest") { req, _ ->
        val q = req.query["q"].orEmpty()
        val found = videos().filter { it.get("title").asString.contains(q, true) || it.get("description").asString.contains(q, true) }
        val tags = videos().flatMap { v -> v.getAsJsonArray("hashtags")?.map { it.asString }.orEmpty() }.distinct().filter { it.contains(q, true) }
        json(ok(mapOf("videos" to found.page(req), "hashtags" to tags.map { mapOf("hashtagId" to it, "title" to it) })))
    }
    // The home feed's tabs: every video, or the videos of the users the config's followingList names (page < 1: the first)
    route("GET", "/v1/feed/(home|following)") { req, g ->
        val following = data("social/config.json").asJsonObject.getAsJsonArray("followingList").map { it.asString }
        val all = videos().filter { g[0] == "home" || it.get("userId").asString in following }
        val limit = req.query["limit"]?.toIntOrNull() ?: 10
        val page = (req.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        json(ok(mapOf("total" to all.size, "listVideo" to all.drop((page - 1) * limit).take(limit))))
    }
    route("POST", "/v1/user/meta") { _, _ ->
        json(ok(mapOf("following" to data("social/config.json").asJsonObject.getAsJsonArray("followingList"), "redeemedCoupons" to emptyList<String>())))
    }
    // A video's comments, with the text an edit left in state
    route("GET", "/v1/video/([\\w-]+)/comments") { _, g ->
        val comments = data("social/comments.json").asJsonObject.getAsJsonArray(g[0])?.map { it.asJsonObject }.orEmpty()
        json(ok(comments.onEach { c -> (state["social.comment." + c.get("commentId").asString] as? String)?.let { c.addProperty("message", it) } }))
    }
    route("GET", "/v1/discover/rail/([\\w-]+)/(categories|challenges|hashtags)") { _, g ->
        json(ok(data("social/discover.json").asJsonObject.get(g[1])))
    }
    route("GET", "/v1/notifications") { _, _ -> json(ok(data("social/notifications.json"))) }
    route("GET", "/v1/sound/([\\w-]+)") { _, g ->
        val using = videos().filter { it.has("soundId", g[0]) }
        if (using.isEmpty()) json(mapOf("statusCode" to 4004, "statusMessage" to "No sound ${g[0]}"), 404)
        else json(ok(mapOf("soundId" to g[0], "title" to using[0].get("soundName").asString, "videos" to using)))
    }
    route("GET", "/v1/leaderboard") { _, _ -> json(ok(data("social/leaderboard.json"))) }
    // The clip under a video's .mp4 name too (the players detect the WAV by its bytes)
    route("GET", "/media/[\\w-]+\\.(wav|mp4)") { _, _ -> Response(200, "", "audio/wav").apply { bytes = clip() } }
    route("GET", "/v1/dm/inbox") { _, _ -> json(ok(data("social/dm.json").asJsonObject.get("inbox"))) }
    route("GET", "/v1/dm/chat/([\\w-]+)") { _, g ->
        val sent = state["social.dm." + g[0]] as? List<*> ?: emptyList<Any>()
        val given = data("social/dm.json").asJsonObject.getAsJsonObject("chats").get(g[0])?.asJsonArray?.toList() ?: emptyList()
        json(ok(given + sent))
    }
    route("POST", "/v1/dm/chat/([\\w-]+)") { req, g ->
        val text = req.json().asJsonObject.get("text")?.asString.orEmpty()
        if (text.isBlank()) {
            json(mapOf("statusCode" to 4000, "statusMessage" to "Message is empty"), 400)
        } else {
            val message = JsonObject().apply { addProperty("from", "me"); addProperty("text", text) }
            state.compute("social.dm." + g[0]) { _, old -> (old as? List<*> ?: emptyList<Any>()) + message }
            json(ok(message))
        }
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
