/*
 * The SDK's remote config: fetched from the backend (GET v1/sdk/config) and kept in the session store.
 */
package store

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.miriria.domain.entities.feed.config.RewardDefinition
import config.ConfigModule
import config.ConfigResponse
import config.ConfigResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class ConfigStore(private val prefs: SharedPreferences, private val configModule: ConfigModule) {
    fun getConfig(): Flow<ConfigResult> = flow {
        val result = try {
            val request = Request.Builder()
                .url(configModule.sdkConfig().baseUrl.trimEnd('/') + "/v1/sdk/config")
                .header("x-api-key", configModule.sdkConfig().apiKey)
                .build()
            OkHttpClient().newCall(request).execute().use { response ->
                val body = JSONObject(response.body!!.string())
                if (response.isSuccessful) {
                    ConfigResult.Success(ConfigResponse(body.optString("statusMessage"), body.optJSONObject("result").toString()))
                } else {
                    ConfigResult.Failure(IllegalStateException(body.optString("statusMessage")))
                }
            }
        } catch (e: Exception) {
            ConfigResult.Failure(e)
        }
        emit(result)
    }.flowOn(Dispatchers.IO)

    /** Emits once a config is saved, so a screen opened before it arrived can show it (the earn-points list). */
    val saved = MutableLiveData<Unit>()

    fun saveConfig(configResultData: String) {
        prefs.edit().putString("config", configResultData).apply()
        configModule.sdkConfig().rewardDefinition =
            Gson().fromJson(configResultData, RewardConfig::class.java)?.rewardDefinition.orEmpty()
        saved.postValue(Unit)
    }

    /** The stored remote config, or null before the first fetch. */
    fun configResult(): ConfigResultData? =
        prefs.getString("config", null)?.let { Gson().fromJson(it, ConfigResultData::class.java) }

    class ConfigResultData(val followingList: List<String>?)

    private class RewardConfig(val rewardDefinition: List<RewardDefinition>?)
}
