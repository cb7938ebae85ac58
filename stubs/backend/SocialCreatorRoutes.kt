// Stand-in for the social SDK's content upload (the creator's post): each post is kept in `state` under
// "socialcreator.posts" (its media file's size as "mediaBytes") and gets a new video id.
package backend

import com.google.gson.JsonObject
import java.util.Base64

@Suppress("UNCHECKED_CAST")
private fun Backend.posts(): List<JsonObject> = state["socialcreator.posts"] as? List<JsonObject> ?: emptyList()

fun Backend.socialCreatorRoutes(): Backend = apply {
    route("POST", "/v1/video/upload") { req, _ ->
        val post = req.json().asJsonObject
        if (post.get("description")?.asString.isNullOrBlank() && post.get("repostOf")?.asString.isNullOrBlank()) {
            json(mapOf("statusCode" to 4001, "statusMessage" to "A post needs a text"), 400)
        } else {
            post.remove("media")?.let { post.addProperty("mediaBytes", Base64.getDecoder().decode(it.asString).size) }
            post.addProperty("videoId", "post-${posts().size + 1}")
            state["socialcreator.posts"] = posts() + post
            json(mapOf("statusCode" to 2001, "statusMessage" to "Posted", "result" to mapOf("videoId" to post.get("videoId").asString)))
        }
    }
}
