/*
 * The SDK's session store and its key validation against the backend (POST v1/sdk/validate).
 */
package store

import android.content.SharedPreferences
import com.app.usecase.config.UserInfoAutoSignIn
import com.google.gson.Gson
import com.miriria.data.network.dto.userValidation.UserValidationResponseDto
import com.miriria.domain.entities.userValidation.Data
import com.miriria.domain.entities.userValidation.UserValidationRequest
import com.miriria.domain.entities.userValidation.UserValidationResponse
import config.ConfigModule
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Each validate call builds a new OkHttpClient and blocks in execute, so it must run off the main
 * thread.
 */
class ValidationRepository(private val prefs: SharedPreferences, private val configModule: ConfigModule) {
    private val gson = Gson()

    /** The stored user, or null when none is stored. */
    fun currentUser(): UserInfoAutoSignIn? {
        // The email is the only required field: without it there is no user, while the other
        // fields may each be null.
        val email = prefs.getString("user_email", null) ?: return null
        return UserInfoAutoSignIn(email, prefs.getString("user_code", null), prefs.getString("user_name", null),
            prefs.getString("user_profile", null), prefs.getString("user_contact", null))
    }

    fun validate(request: UserValidationRequest): UserValidationResponse {
        val http = Request.Builder()
            .url(configModule.sdkConfig().baseUrl.trimEnd('/') + "/v1/sdk/validate")
            .post(gson.toJson(request).toRequestBody("application/json".toMediaType()))
            .build()
        // use closes the response on every path, including the throw below.
        OkHttpClient().newCall(http).execute().use { response ->
            val dto = gson.fromJson(response.body!!.string(), UserValidationResponseDto::class.java)
            // A non-2xx answer throws with the backend's statusMessage, or for example "HTTP 500"
            // when there is none; the body is parsed first, so a body that is not JSON throws from
            // Gson instead.
            if (!response.isSuccessful) throw IllegalStateException(dto.statusMessage ?: "HTTP ${response.code}")
            val result = dto.result
            // The result's guestToken is passed on as rcPublicToken, and a missing result leaves
            // both tokens null; nothing is stored here.
            return UserValidationResponse(dto.statusCode, dto.statusMessage,
                Data(accessToken = result?.accessToken, rcPublicToken = result?.guestToken))
        }
    }
}
