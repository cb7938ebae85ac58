/*
 * JSON to object with a given Gson; null when the text is absent or not of that shape.
 */
package json

import com.google.gson.Gson
import java.io.Reader

object JsonUtils {
    fun <T> fromJson(gson: Gson, json: String?, type: Class<T>): T? =
        json?.let { runCatching { gson.fromJson(it, type) }.getOrNull() }

    fun <T> fromJson(gson: Gson, json: Reader?, type: Class<T>): T? =
        json?.let { runCatching { gson.fromJson(it, type) }.getOrNull() }
}
