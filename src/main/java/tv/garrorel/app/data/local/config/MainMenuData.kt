/*
 * Holds a menu id and its tabs, which default to an empty list.
 */
package tv.garrorel.app.data.local.config

data class MainMenuData (
        val sfid: String,
        val menuTabs: List<MenuTab> = listOf()
)
