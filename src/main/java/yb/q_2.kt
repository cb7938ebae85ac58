/*
 * The social SDK's home-page carousel for the host: a(cb) tells whether the SDK can answer (it has been set
 * up; otherwise cb gets the error), d(railId, isHome, cb) fetches the rail's videos (GET v1/curation/rail/{id})
 * and hands cb the error or the videos with their JSON.
 */
package yb

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.miriria.domain.entities.feed.VideoInfo
import config.ConfigModule
import config.SdkHttp
import java.util.concurrent.Executors
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named

class q_2 {
    fun a(callback: (Throwable?, Any?, String?) -> Unit): Boolean {
        val config = GlobalContext.getOrNull()?.getOrNull<ConfigModule>(named("config_module"))?.sdkConfig()
        if (config == null || config.baseUrl.isEmpty()) {
            callback(IllegalStateException("The social SDK is not initialised"), null, null)
            return false
        }
        return true
    }

    fun d(railId: String, isHome: Boolean, callback: (Throwable?, Any?, String?) -> Unit) {
        worker.execute {
            try {
                val result = SdkHttp.call("GET", "v1/curation/rail/$railId?home=$isHome").getJSONArray("result").toString()
                val videos: List<VideoInfo> = Gson().fromJson(result, object : TypeToken<List<VideoInfo>>() {}.type)
                callback(null, videos, result)
            } catch (e: Exception) {
                callback(e, null, null)
            }
        }
    }

    private companion object {
        val worker = Executors.newSingleThreadExecutor()
    }
}
