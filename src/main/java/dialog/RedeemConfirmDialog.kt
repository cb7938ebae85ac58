/*
 * The redeem question of the available coupons: dialog.ConfirmationDialog.
 */
package dialog

typealias RedeemConfirmDialog = ConfirmationDialog
