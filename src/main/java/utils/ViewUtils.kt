/*
 * The SDK screens' drawing helpers under the name the profile screens use: util.DrawingUtils.
 */
package utils

typealias ViewUtils = util.DrawingUtils
