/*
 * State of a page of available coupons.
 */
package state

import com.miriria.domain.entities.rewards.CouponItem
import com.miriria.domain.entities.rewards.RewardsPage

sealed class CouponsState {
    object Loading : CouponsState()

    class Loaded(val response: RewardsPage<CouponItem>) : CouponsState()

    class Error(val error: Throwable) : CouponsState()
}
