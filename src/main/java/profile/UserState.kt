/*
 * State of the user's reward points request.
 */
package profile

import com.miriria.domain.entities.rewards.RewardsUser

sealed class UserState {
    object Loading : UserState()

    class Loaded(val user: RewardsUser) : UserState()

    class Error(val error: Throwable) : UserState()
}
