/*
 * A coupon's details under the name the points history screen uses: coupons.CouponsRedeemDialog.
 */
package components

typealias CouponDetailsDialog = coupons.CouponsRedeemDialog
