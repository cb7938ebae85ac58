/*
 * Callback taking a show-or-hide flag for the navigation menu; the menu layout manager passes
 * false on a right key press.
 */
package tv.garrorel.app.presentation.menu

interface NavigationMenuCallback {
    fun navMenuToggle(toShow: Boolean)
}
