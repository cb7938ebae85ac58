/*
 * Posts the creator's content to the backend (PostVideoFragment): the post's text, its kind, the chosen sound
 * and, for a repost, the original video; the answer's video id comes back.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import config.SdkHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PostVideoViewModel : ViewModel() {
    suspend fun post(description: String, contentType: String, soundId: String?, repostOf: String?): Result<String> =
        withContext(Dispatchers.IO) {
            runCatching {
                val body = JSONObject().put("description", description).put("contentType", contentType)
                    .put("soundId", soundId.orEmpty()).put("repostOf", repostOf.orEmpty())
                SdkHttp.call("POST", "v1/video/upload", body.toString()).getJSONObject("result").getString("videoId")
            }
        }
}
