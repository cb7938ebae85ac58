/*
 * A coupon's details under the name the my-coupons screen uses: coupons.CouponsRedeemDialog.
 */
package nq

typealias CouponDetailsSheet = coupons.CouponsRedeemDialog
