/*
 * Under the name the delete account screen uses: helper.DialogHelper.
 */
package tp

typealias DialogUtils = helper.DialogHelper
