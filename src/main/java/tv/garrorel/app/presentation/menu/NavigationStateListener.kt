/*
 * Callback reporting whether navigation is expanded, with an optional last-selected label.
 */
package tv.garrorel.app.presentation.menu

interface NavigationStateListener {
    fun onStateChanged(expanded: Boolean, lastSelected: String?)
}
