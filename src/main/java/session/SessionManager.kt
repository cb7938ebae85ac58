/*
 * The signed-in state of the SDK's user, from the session the key validation stored.
 */
package session

import android.content.SharedPreferences
import org.json.JSONObject

class SessionManager(private val prefs: SharedPreferences) {
    fun isLoggedIn(): Boolean = prefs.getBoolean("is_login", false)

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
