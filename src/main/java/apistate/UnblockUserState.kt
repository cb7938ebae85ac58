/*
 * State of an unblock request.
 */
package apistate

import com.miriria.domain.entities.commonResponse.BaseResponse

/**
 * Loading comes first, then Success with the backend's answer or Error with the failure that was
 * thrown.
 */
sealed class UnblockUserState {
    object Loading : UnblockUserState()

    class Success(val response: BaseResponse) : UnblockUserState()

    class Error(val error: Throwable) : UnblockUserState()
}
