/*
 * The creator's settings, kept in the "creator_settings" preferences: the longest recording (ms, 60 s unless set).
 */
package xk

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class SettingsRepository(private val prefs: SharedPreferences) {
    private val maxDuration = MutableStateFlow(prefs.getLong(KEY_MAX_DURATION, 60_000L))

    fun maxDuration(): Flow<Long> = maxDuration

    companion object {
        const val KEY_MAX_DURATION = "max_duration_ms"
    }
}
