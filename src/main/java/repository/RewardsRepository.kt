/*
 * The rewards on the social backend: available coupons, the user's coupons and points history, the user's points,
 * redeeming a coupon.
 */
package repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.miriria.domain.entities.rewards.CouponItem
import com.miriria.domain.entities.rewards.PointHistoryData
import com.miriria.domain.entities.rewards.RewardsPage
import com.miriria.domain.entities.rewards.RewardsParams
import com.miriria.domain.entities.rewards.RewardsUser
import config.SdkHttp

/**
 * GETs a path built from fixed segments and paging parameters and reads the answer's result with
 * Gson into the declared return type. Redeeming POSTs an empty JSON object and reads the coupon
 * back.
 */
class RewardsRepository {
    private val gson = Gson()

    /**
     * Because the function is inline and T is reified, the TypeToken captures T whole, so
     * RewardsPage<CouponItem> gets CouponItem elements rather than Gson's generic maps.
     */
    private inline fun <reified T> get(path: String): T =
        gson.fromJson(SdkHttp.call("GET", path).get("result").toString(), object : TypeToken<T>() {}.type)

    /**
     * Params with limit 20 and page 2 give "?limit=20&page=2".
     */
    private fun query(params: RewardsParams) = "?limit=${params.limit}&page=${params.page}"

    fun coupons(params: RewardsParams): RewardsPage<CouponItem> = get("v1/rewards/coupons" + query(params))

    fun myCoupons(params: RewardsParams): RewardsPage<PointHistoryData> = get("v1/rewards/my-coupons" + query(params))

    fun history(params: RewardsParams): RewardsPage<PointHistoryData> = get("v1/rewards/history" + query(params))

    fun user(userId: String): RewardsUser = get("v1/rewards/user/$userId")

    fun redeem(coupon: CouponItem): CouponItem =
        gson.fromJson(SdkHttp.call("POST", "v1/rewards/coupons/${coupon.couponId}/redeem", "{}").get("result").toString(), CouponItem::class.java)
}
