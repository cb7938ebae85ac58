/*
 * Under the name the delete account screen uses: utils.ValidationUtils.
 */
package vp

typealias ValidationUtils = utils.ValidationUtils
