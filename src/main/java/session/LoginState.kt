/*
 * Read side of the stored SDK session: the last validated key and whether a user is signed in.
 */
package session

import android.content.SharedPreferences

class LoginState(private val prefs: SharedPreferences) {
    fun validatedKey(): String? = prefs.getString("validation_key", null)

    fun isGuest(): Boolean = !prefs.getBoolean("is_login", false)
}
