/*
 * The SDK screens' drawing helpers under the name the linked accounts screen uses: util.DrawingUtils.
 */
package utils

typealias DrawingUtils = util.DrawingUtils
