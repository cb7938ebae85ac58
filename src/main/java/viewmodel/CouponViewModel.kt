/*
 * The coupons' view model: available coupons, the user's coupons, the user's points, redeeming a coupon.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import com.miriria.domain.entities.rewards.CouponItem
import com.miriria.domain.entities.rewards.RewardsParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import profile.UserState
import repository.RewardsRepository
import state.CouponsState

/**
 * Every flow method has the same shape: Loading, then the loaded value or Error, run on IO, with
 * any repository exception caught into the Error state.
 */
class CouponViewModel(private val repository: RewardsRepository) : ViewModel() {
    fun fetch(params: RewardsParams): Flow<CouponsState> = flow {
        emit(CouponsState.Loading)
        emit(runCatching { CouponsState.Loaded(repository.coupons(params)) }.getOrElse { CouponsState.Error(it) })
    }.flowOn(Dispatchers.IO)

    /**
     * Calls the same repository.user as getUserDetails but wraps the result in profile.UserState
     * rather than aq.PointsState.
     */
    fun fetchFor(userId: String): Flow<UserState> = flow {
        emit(UserState.Loading)
        emit(runCatching { UserState.Loaded(repository.user(userId)) }.getOrElse { UserState.Error(it) })
    }.flowOn(Dispatchers.IO)

    /**
     * Reads the user's own coupons through myCoupons, whereas fetch reads repository.coupons. The
     * state type here is tq.CouponsState, not state.CouponsState.
     */
    fun getCoupons(params: RewardsParams): Flow<tq.CouponsState> = flow {
        emit(tq.CouponsState.Loading)
        emit(runCatching { tq.CouponsState.Success(repository.myCoupons(params)) }.getOrElse { tq.CouponsState.Error(it) })
    }.flowOn(Dispatchers.IO)

    /**
     * The user's details come back inside aq.PointsState.Success.
     */
    fun getUserDetails(userId: String): Flow<aq.PointsState> = flow {
        emit(aq.PointsState.Loading)
        emit(runCatching { aq.PointsState.Success(repository.user(userId)) }.getOrElse { aq.PointsState.Error(it) })
    }.flowOn(Dispatchers.IO)

    /** Redeems the coupon; the redeemed coupon, or null when the backend refused. */
    suspend fun redeem(coupon: CouponItem): CouponItem? = withContext(Dispatchers.IO) { runCatching { repository.redeem(coupon) }.getOrNull() }
}
