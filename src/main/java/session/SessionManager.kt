/*
 * The signed-in state of the SDK's user, from the session the key validation stored.
 */
package session

import android.content.SharedPreferences
import org.json.JSONObject

class SessionManager(private val prefs: SharedPreferences) {
    fun isLoggedIn(): Boolean = prefs.getBoolean("is_login", false)

    /** The signed-in user (null when nobody is). */
    @get:JvmName("currentUserState")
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

    fun isSignedIn(): Boolean = isLoggedIn()

    /** The signed-in user (the validation's uuid), or null while nobody is signed in. */
    fun getCurrentUser(): UserRepository.LoggedInUser? = UserRepository(prefs).getLoggedInUser()

    /** The stored remote config (ConfigStore.saveConfig), empty before the first fetch. */
    private fun config() = JSONObject(prefs.getString("config", null) ?: "{}")

    fun termsUrl(): String = config().optString("termsUrl")

    fun privacyUrl(): String = config().optString("privacyUrl")

    fun helpUrl(): String = config().optString("helpUrl")

    /** Whether logging out leads to the host's login (true) or back to the feed. */
    fun isLoginRedirectEnabled(): Boolean = config().optBoolean("loginRedirect")
}
