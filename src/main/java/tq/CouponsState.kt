/*
 * State of a page of the user's coupons.
 */
package tq

import com.miriria.domain.entities.rewards.PointHistoryData
import com.miriria.domain.entities.rewards.RewardsPage

sealed class CouponsState {
    object Loading : CouponsState()

    class Success(val data: RewardsPage<PointHistoryData>) : CouponsState()

    class Error(val error: Throwable) : CouponsState()
}
