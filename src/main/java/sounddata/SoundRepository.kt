/*
 * A sound (a track that videos use) and the videos that use it: SoundService fetches it from the backend
 * (GET v1/sound/{id}), SoundRepository hands it to the screen.
 */
package sounddata

import com.google.gson.Gson
import config.SdkHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SoundDetail(val soundId: String, val title: String, val videos: List<SoundVideo>)

class SoundVideo(val videoId: String, val title: String?)

class SoundService {
    fun soundDetail(soundId: String): SoundDetail =
        Gson().fromJson(SdkHttp.call("GET", "v1/sound/$soundId").get("result").toString(), SoundDetail::class.java)
}

class SoundRepository(private val service: SoundService) {
    suspend fun soundDetail(soundId: String): Result<SoundDetail> =
        withContext(Dispatchers.IO) { runCatching { service.soundDetail(soundId) } }
}
