/*
 * The SDK's stored session under the name the password screen uses: the session SharedPreferences.
 */
package preferences

typealias PreferenceManager = android.content.SharedPreferences
