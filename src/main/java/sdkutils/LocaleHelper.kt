/*
 * The SDK's language override under the name the profile screens use: util.LocaleHelper.
 */
package sdkutils

typealias LocaleHelper = util.LocaleHelper
