/*
 * Contract for main menu data as a single non-null read-write property.
 */
package tv.garrorel.app.data.local.config

interface IMainMenuData {
    var mainMenuData: MainMenuData
}
