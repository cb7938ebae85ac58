/*
 * Ids of the users the signed-in user blocked, kept in the session store; their videos are left out of feeds.
 */
package block

import android.content.SharedPreferences

class BlockedUsersStore(private val prefs: SharedPreferences) {
    fun blockedUsers(): List<String> = prefs.getStringSet("blocked_users", emptySet())!!.toList()

    fun getBlockedUserIds(): List<String> = blockedUsers()

    fun saveBlockedUserIds(ids: List<String>) {
        prefs.edit().putStringSet("blocked_users", ids.toSet()).apply()
    }
}
