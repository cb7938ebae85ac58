/*
 * Checks the signed-in user's password and deletes the account (DeleteAccountsFragment).
 */
package lq

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miriria.domain.entities.signin.SignInReq
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import mq.DeleteAccountState
import mq.PasswordVerificationState
import repository.ProfileRepository

/**
 * Runs the password check and the account deletion on the IO dispatcher and reports each one as
 * states. Loading comes first, then Success with the repository's response or Error with what it
 * threw. verifyPassword returns a StateFlow whose work already runs in viewModelScope.
 * deleteAccount returns a cold Flow that does nothing until it is collected and runs the deletion
 * again on each collection.
 */
class AccountViewModel(private val repository: ProfileRepository) : ViewModel() {
    fun verifyPassword(request: SignInReq): StateFlow<PasswordVerificationState> {
        val state = MutableStateFlow<PasswordVerificationState>(PasswordVerificationState.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            state.value = runCatching { PasswordVerificationState.Success(repository.verifyPassword(request)) }
                .getOrElse { PasswordVerificationState.Error(it) }
        }
        return state
    }

    fun deleteAccount(): Flow<DeleteAccountState> = flow {
        emit(DeleteAccountState.Loading)
        emit(runCatching { DeleteAccountState.Success(repository.deleteAccount()) }.getOrElse { DeleteAccountState.Error(it) })
    }.flowOn(Dispatchers.IO)
}
