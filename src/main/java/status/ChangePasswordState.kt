/*
 * State of a password change request.
 */
package status

import com.miriria.domain.entities.commonResponse.BaseResponse

sealed class ChangePasswordState {
    object Loading : ChangePasswordState()

    /**
     * Success passes the backend's BaseResponse on unchanged; Error carries its Throwable as
     * exception, not error.
     */
    class Success(val response: BaseResponse) : ChangePasswordState()

    class Error(val exception: Throwable) : ChangePasswordState()
}
