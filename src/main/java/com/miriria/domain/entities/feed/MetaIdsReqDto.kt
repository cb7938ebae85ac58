/* Which of the user's meta ids to fetch: blocked users, followed users, redeemed coupons. */
package com.miriria.domain.entities.feed

data class MetaIdsReqDto(val blocked: Boolean, val following: Boolean, val redeemedCoupons: Boolean)
