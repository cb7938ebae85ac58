/*
 * Builds one MenuModel per menu tab, pairing the menu's shared sfid with each tab's tid, name and
 * alias.
 */
package tv.garrorel.app.data.maper

import tv.garrorel.app.data.local.config.MainMenuData
import tv.garrorel.app.domain.model.MenuModel

class MainMenuDataMapper: Mapper<MainMenuData, List<MenuModel>> {
    override fun map(input: MainMenuData): List<MenuModel> {
        return input.menuTabs.map { MenuModel(input.sfid, it.tid, it.name, it.alias) }
    }
}
