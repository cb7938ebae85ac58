/*
 * The SDK screens' drawing helpers under the name the linked accounts screen uses: util.AdLayoutIds.
 */
package utils

typealias AdLayoutIds = util.AdLayoutIds
