/*
 * The signed-in user's notifications (likes, comments, follows on their videos), newest first.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import repository.NotificationRepository

/**
 * The list keeps the order the repository returns, and each load replaces it whole.
 */
class NotificationViewModel(private val repository: NotificationRepository) : ViewModel() {
    private val notifications = MutableLiveData<List<NotificationRepository.Notification>>()

    fun notifications(): LiveData<List<NotificationRepository.Notification>> = notifications

    fun load() {
        // Runs on the main dispatcher. A failure of repository.notifications() shows up as an
        // empty list, not as an error state.
        viewModelScope.launch { notifications.value = runCatching { repository.notifications() }.getOrDefault(emptyList()) }
    }
}
