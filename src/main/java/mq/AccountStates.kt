/*
 * States of a password check and of an account deletion.
 */
package mq

import com.miriria.domain.entities.commonResponse.BaseResponse

/**
 * Loading, then Success with the backend's BaseResponse or Error with the throwable.
 * AccountViewModel emits these for the password check, and DeleteAccountState below for the
 * deletion.
 */
sealed class PasswordVerificationState {
    object Loading : PasswordVerificationState()

    class Success(val data: BaseResponse) : PasswordVerificationState()

    class Error(val throwable: Throwable) : PasswordVerificationState()
}

sealed class DeleteAccountState {
    object Loading : DeleteAccountState()

    class Success(val data: BaseResponse) : DeleteAccountState()

    class Error(val throwable: Throwable) : DeleteAccountState()
}
