/*
 * Under the name the profile screens use: util.DrawingUtils.
 */
package uiutils

typealias ThemeUtils = util.DrawingUtils
