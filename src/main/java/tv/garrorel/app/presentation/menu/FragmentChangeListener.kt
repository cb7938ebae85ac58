/*
 * Callback through which a chosen menu entry asks its host to switch fragments.
 */
package tv.garrorel.app.presentation.menu

import tv.garrorel.app.domain.model.MenuModel

interface FragmentChangeListener {
    fun switchFragment(menuItem: MenuModel)
}
