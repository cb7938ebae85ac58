/*
 * Callback that receives a menu item position, which may be null.
 */
package tv.garrorel.app.presentation.menu

interface GetSelectedMenuItemPosition {
    fun getSelectedMenuPosition(position: Int?)
}
