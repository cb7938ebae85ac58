/*
 * Asks the backend to mail a password reset link (ForgotPasswordFragment). Every answer the backend gives comes back
 * as Error with its status message; a failed call as Failure.
 */
package lq

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import mq.ResetPasswordState
import repository.ProfileRepository

class ResetPasswordViewModel(private val repository: ProfileRepository) : ViewModel() {
    fun forgotPassword(email: String): StateFlow<ResetPasswordState> {
        val state = MutableStateFlow<ResetPasswordState>(ResetPasswordState.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            state.value = runCatching { ResetPasswordState.Error(repository.forgotPassword(email)) }
                .getOrElse { ResetPasswordState.Failure(it) }
        }
        return state
    }
}
