/*
 * Callback with a single logout action for its implementer to perform.
 */
package tv.garrorel.app.presentation

interface INavSetting {
    fun logout()
}
