/*
 * The signed-in user's blocked accounts and unblocking one (BlockedAccountsFragment).
 */
package viewmodel

import androidx.lifecycle.ViewModel
import apistate.UnblockUserState
import blockstate.BlockedUsersState
import com.miriria.domain.entities.profile.BlockUserReqDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import repository.ProfileRepository

/**
 * Each method returns a new cold flow, so the request runs again for every collector, on the IO
 * dispatcher through flowOn.
 */
class BlockedAccountsViewModel(private val repository: ProfileRepository) : ViewModel() {
    fun getBlockedUsers(): Flow<BlockedUsersState> = flow {
        emit(BlockedUsersState.Loading)
        // Loading always comes first, then exactly one of Success or Error. A repository exception
        // becomes Error instead of ending the flow with a throw.
        emit(runCatching { BlockedUsersState.Success(repository.blockedUsers()) }.getOrElse { BlockedUsersState.Error(it) })
    }.flowOn(Dispatchers.IO)

    fun unblockUser(request: BlockUserReqDto): Flow<UnblockUserState> = flow {
        emit(UnblockUserState.Loading)
        // The unblock goes through the repository's blockUser call with the request as given, and
        // whatever that call returns is wrapped in Success.
        emit(runCatching { UnblockUserState.Success(repository.blockUser(request)) }.getOrElse { UnblockUserState.Error(it) })
    }.flowOn(Dispatchers.IO)
}
