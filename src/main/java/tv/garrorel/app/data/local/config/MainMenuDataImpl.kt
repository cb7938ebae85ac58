/*
 * Stores main menu data in memory. Before any assignment, each read builds a new placeholder with
 * an empty sfid and no tabs.
 */
package tv.garrorel.app.data.local.config

class MainMenuDataImpl : IMainMenuData {
    private var _mainMenuData: MainMenuData? = null
    override var mainMenuData
        get() = _mainMenuData ?: MainMenuData("")
        set(value) {
            _mainMenuData = value
        }
}
