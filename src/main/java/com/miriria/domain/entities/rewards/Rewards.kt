/*
 * The rewards' data: a page request, a coupon, a points history entry (with its coupon), a page of either, and the
 * user's points.
 */
package com.miriria.domain.entities.rewards

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

data class RewardsParams(val limit: Int, val page: Int)

@Parcelize
data class CouponItem(
    val couponId: String,
    val title: String,
    val redemptionPoints: Int,
    val isRedeemed: Boolean = false,
    val isExpired: Boolean = false,
    val couponCode: String? = null
) : Parcelable

data class PointHistoryData(val title: String, val points: Int, val couponsDetails: CouponItem)

class RewardsPage<T>(val total: Int, val data: List<T>?)

class RewardsUser(val userDetails: UserDetails)

class UserDetails(val rewardPoints: Int)
