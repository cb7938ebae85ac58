/*
 * Whether the user linked the profile with Facebook or Instagram, kept in the session store.
 */
package store

import android.content.SharedPreferences

class LinkedAccountsStore(private val prefs: SharedPreferences) {
    fun isFacebookLinked(): Boolean = prefs.getBoolean("facebook_linked", false)

    fun isInstagramLinked(): Boolean = prefs.getBoolean("instagram_linked", false)

    fun setFacebookLinked(linked: Boolean) = prefs.edit().putBoolean("facebook_linked", linked).apply()

    fun setInstagramLinked(linked: Boolean) = prefs.edit().putBoolean("instagram_linked", linked).apply()
}
