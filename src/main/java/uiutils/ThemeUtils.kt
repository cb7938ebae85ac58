/*
 * Under the name the profile screens use: util.AdLayoutIds.
 */
package uiutils

typealias ThemeUtils = util.AdLayoutIds
