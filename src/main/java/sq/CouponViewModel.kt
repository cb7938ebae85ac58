/*
 * The coupons view model under the name the my-coupons screen uses: viewmodel.CouponViewModel.
 */
package sq

typealias CouponViewModel = viewmodel.CouponViewModel
