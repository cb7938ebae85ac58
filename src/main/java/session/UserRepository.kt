/*
 * The signed-in user as the validation stored it (uuid, user_name), or null while nobody is signed in.
 */
package session

import android.content.SharedPreferences

class UserRepository(private val prefs: SharedPreferences) {
    class LoggedInUser(@get:JvmName("userIdValue") val userId: String?, val userName: String?) {
        val id: String? get() = userId

        fun getUserId(): String? = userId
    }

    fun currentUser(): LoggedInUser? = getLoggedInUser()

    fun getLoggedInUser(): LoggedInUser? =
        if (prefs.getBoolean("is_login", false)) LoggedInUser(prefs.getString("uuid", null), prefs.getString("user_name", null)) else null
}
