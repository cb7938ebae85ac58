/*
 * State of the blocked-accounts request.
 */
package blockstate

import repository.ProfileRepository

/**
 * Loading comes first, then Success with the blocked-users answer or Error with the failure that
 * was thrown.
 */
sealed class BlockedUsersState {
    object Loading : BlockedUsersState()

    class Success(val response: ProfileRepository.BlockedUsersResponse) : BlockedUsersState()

    class Error(val error: Throwable) : BlockedUsersState()
}
