/*
 * Posts the creator's content to the backend (PostVideoFragment): the post's text, its kind, the chosen sound,
 * the media file (Base64) if there is one and, for a repost, the original video; the answer's video id comes back.
 */
package viewmodel

import android.util.Base64
import androidx.lifecycle.ViewModel
import config.SdkHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

class PostVideoViewModel : ViewModel() {
    suspend fun post(description: String, contentType: String, soundId: String?, repostOf: String?, path: String?): Result<String> =
        withContext(Dispatchers.IO) {
            runCatching {
                val body = JSONObject().put("description", description).put("contentType", contentType)
                    .put("soundId", soundId.orEmpty()).put("repostOf", repostOf.orEmpty())
                if (!path.isNullOrBlank()) {
                    val file = File(path)
                    body.put("fileName", file.name).put("media", Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))
                }
                SdkHttp.call("POST", "v1/video/upload", body.toString()).getJSONObject("result").getString("videoId")
            }
        }
}
