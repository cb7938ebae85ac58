/*
 * The signed-in state of the SDK's user, from the session the key validation stored.
 */
package session

import android.content.SharedPreferences

class SessionManager(private val prefs: SharedPreferences) {
    fun isLoggedIn(): Boolean = prefs.getBoolean("is_login", false)
}
