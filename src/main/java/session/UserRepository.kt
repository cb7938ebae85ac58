/*
 * The signed-in user as the validation stored it (uuid, user_name), or null while nobody is signed in.
 */
package session

import android.content.SharedPreferences

class UserRepository(private val prefs: SharedPreferences) {
    class LoggedInUser(val userId: String?, val userName: String?, val profileImageUrl: String? = null) {
        fun userId() = userId

        fun profileImageUrl() = profileImageUrl

        fun hasProfileImage() = !profileImageUrl.isNullOrEmpty()
    }

    fun currentUser(): LoggedInUser? = getLoggedInUser()

    fun getLoggedInUser(): LoggedInUser? =
        if (prefs.getBoolean("is_login", false)) LoggedInUser(prefs.getString("uuid", null), prefs.getString("user_name", null), prefs.getString("profile_image_url", null)) else null
}
