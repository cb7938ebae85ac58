/*
 * The signed-in state of the SDK's user, from the session the key validation stored.
 */
package session

import android.content.SharedPreferences

class SessionManager(private val prefs: SharedPreferences) {
    fun isLoggedIn(): Boolean = prefs.getBoolean("is_login", false)

    /** The signed-in user (null when nobody is). */
    val currentUser: CurrentUser?
        get() = if (isLoggedIn()) CurrentUser(prefs.getString("uuid", null), true) else null

    fun isCoachMarkShown(): Boolean = prefs.getBoolean("coach_mark_shown", false)

    /** The home feed has shown its videos. */
    fun onFeedReady() {
        prefs.edit().putBoolean("feed_ready", true).apply()
    }

    /** Hashtag pages are open to signed-in users. */
    fun canViewHashtag(): Boolean = isLoggedIn()

    class CurrentUser(val userId: String?, val isLoggedIn: Boolean)
}
