/*
 * State of a password reset request: the backend's answer (Error, with its status message) or a failed call.
 */
package mq

import com.miriria.domain.entities.commonResponse.BaseResponse

sealed class ResetPasswordState {
    object Loading : ResetPasswordState()

    class Error(val error: BaseResponse) : ResetPasswordState()

    class Failure(val throwable: Throwable) : ResetPasswordState()
}
