/*
 * The SDK screens' drawing helpers under the name the profile screens use: util.AdLayoutIds.
 */
package utils

typealias ViewUtils = util.AdLayoutIds
