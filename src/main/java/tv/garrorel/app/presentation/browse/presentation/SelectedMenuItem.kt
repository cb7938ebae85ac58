/*
 * Process-wide holder of the selected menu item, which screens set and read, and which stays null
 * until first set.
 */
package tv.garrorel.app.presentation.browse.presentation

import tv.garrorel.app.domain.model.MenuModel

object SelectedMenuItem {
    var menuItem: MenuModel? = null
    var previousMenuItem: MenuModel? = null

    fun setSelectedMenu(menuItem: MenuModel) {
        this.menuItem = menuItem
    }

    fun getSelectedMenu(): MenuModel? {
        return menuItem
    }
}
