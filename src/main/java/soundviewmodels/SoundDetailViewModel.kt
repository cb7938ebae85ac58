/*
 * The sound screen's data: the sound and the videos that use it.
 */
package soundviewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import sounddata.SoundDetail
import sounddata.SoundRepository

class SoundDetailViewModel(private val repository: SoundRepository) : ViewModel() {
    /**
     * Holds null until a load finishes, and again after a failed load, because getOrNull turns any
     * failure into null.
     */
    private val detail = MutableLiveData<SoundDetail?>()

    fun soundDetail(): LiveData<SoundDetail?> = detail

    fun load(soundId: String) {
        // viewModelScope cancels a running load when the view model is cleared; each call replaces
        // the previous value.
        viewModelScope.launch { detail.value = repository.soundDetail(soundId).getOrNull() }
    }
}
