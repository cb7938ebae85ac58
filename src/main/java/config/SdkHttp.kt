/*
 * The social SDK's calls to its backend: JSON over HTTP at the configured base URL, signed in with the
 * stored access token.
 */
package config

import android.content.SharedPreferences
import exception.HttpErrorException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

object SdkHttp {
    private val client = OkHttpClient()

    /** Sends the request and returns the answer's JSON; a non-2xx answer throws HttpErrorException with its status message and body. */
    fun call(method: String, path: String, body: String? = null): JSONObject {
        val config = KoinJavaComponent.get<ConfigModule>(ConfigModule::class.java, named("config_module")).sdkConfig()
        val prefs = KoinJavaComponent.get<SharedPreferences>(SharedPreferences::class.java)
        val request = Request.Builder()
            .url(config.baseUrl.trimEnd('/') + "/" + path.trimStart('/'))
            .header("x-api-key", config.apiKey)
            .header("Authorization", "Bearer " + prefs.getString("access_token", "").orEmpty())
            .method(method, body?.toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(request).execute().use { response ->
            val text = response.body!!.string().ifBlank { "{}" }
            val json = if (response.isSuccessful) JSONObject(text) else runCatching { JSONObject(text) }.getOrElse { JSONObject() }
            if (!response.isSuccessful) throw HttpErrorException(response.code, text.toResponseBody("application/json".toMediaType()),
                json.optString("statusMessage", "HTTP ${response.code}"))
            return json
        }
    }
}
