/*
 * The creator's drafts: the files its camera screens made (recordings and photos), newest last, kept in the
 * "creator_drafts" preferences.
 */
package xl

import android.content.SharedPreferences

class DraftRepository(private val prefs: SharedPreferences) {
    fun drafts(): List<String> = prefs.getString(KEY, "").orEmpty().split('\n').filter { it.isNotEmpty() }

    fun save(path: String) {
        prefs.edit().putString(KEY, (drafts() - path + path).joinToString("\n")).apply()
    }

    private companion object {
        const val KEY = "drafts"
    }
}
