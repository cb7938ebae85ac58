/*
 * The feed's remote data sources: each reads the "result" of a backend answer into the requested type.
 */
package remote

import com.google.gson.Gson
import config.SdkHttp

open class RemoteDataSource {
    private val gson = Gson()

    /** GET path, or POST body to path, and the answer's "result" as T. */
    fun <T> result(path: String, type: Class<T>, body: Any? = null): T {
        val answer = SdkHttp.call(if (body == null) "GET" else "POST", path, body?.let(gson::toJson))
        return gson.fromJson(answer.get("result").toString(), type)
    }
}

/** Feed pages, discover lists, hashtags, products, listed videos and single videos. */
class FeedRemoteDataSource : RemoteDataSource()
