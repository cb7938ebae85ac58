/*
 * The signed-in user as the validation stored it (uuid, user_name), or null while nobody is signed in.
 */
package session

import android.content.SharedPreferences

class UserRepository(private val prefs: SharedPreferences) {
    class LoggedInUser(
        @get:JvmName("userIdValue") val userId: String?,
        val userName: String?,
        val profileImageUrl: String? = null,
        private val socialLogin: Boolean = false
    ) {
        fun userId() = userId

        fun profileImageUrl() = profileImageUrl

        fun hasProfileImage() = !profileImageUrl.isNullOrEmpty()

        /** Whether the user signed in through a social account (and so has no SDK password). */
        fun isSocialLogin(): Boolean = socialLogin

        val id: String? get() = userId

        fun getUserId(): String? = userId
    }

    fun currentUser(): LoggedInUser? = getLoggedInUser()

    /** Forgets the signed-in user. */
    suspend fun logout() {
        prefs.edit().putBoolean("is_login", false).remove("uuid").remove("user_name").remove("access_token").apply()
    }

    fun getLoggedInUser(): LoggedInUser? =
        if (prefs.getBoolean("is_login", false)) LoggedInUser(prefs.getString("uuid", null), prefs.getString("user_name", null), prefs.getString("profile_image_url", null), prefs.getBoolean("social_login", false)) else null
}
