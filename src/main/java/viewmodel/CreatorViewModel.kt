/*
 * The square camera screen's state: the longest recording its settings allow, the time recorded so far, and its
 * drafts.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import xk.SettingsRepository
import xl.DraftRepository

class CreatorViewModel(settings: SettingsRepository, private val drafts: DraftRepository) : ViewModel() {
    val maxDuration: Flow<Long> = settings.maxDuration()

    /** Time recorded in the running recording, in ms (0 when idle). */
    val recordedMs = MutableStateFlow(0L)

    fun saveDraft(path: String) = drafts.save(path)
}
