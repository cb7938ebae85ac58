/*
 * Changes the signed-in user's password (ChangePasswordFragment).
 */
package viewmodel

import androidx.lifecycle.ViewModel
import com.miriria.domain.entities.profile.ChangePasswordReqDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import repository.ProfileRepository
import status.ChangePasswordState

/**
 * Holds no state. Each execute call gives a fresh cold flow that performs the change only when
 * collected, on the IO dispatcher.
 */
class ChangePasswordUseCase(private val repository: ProfileRepository) : ViewModel() {
    fun execute(request: ChangePasswordReqDto): Flow<ChangePasswordState> = flow {
        emit(ChangePasswordState.Loading)
        // Any failure of changePassword is emitted as Error after Loading, so a collector sees
        // exactly two states.
        emit(runCatching { ChangePasswordState.Success(repository.changePassword(request)) }
            .getOrElse { ChangePasswordState.Error(it) })
    }.flowOn(Dispatchers.IO)
}
