/*
 * State of the user's reward points request (MyCouponsFragment).
 */
package aq

import com.miriria.domain.entities.rewards.RewardsUser

sealed class PointsState {
    object Loading : PointsState()

    class Success(val data: RewardsUser) : PointsState()

    class Error(val error: Throwable) : PointsState()
}
