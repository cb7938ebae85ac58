/*
 * Closed set of singleton button actions; a `when` covering all six objects needs no else branch.
 */
package tv.garrorel.app.presentation.details.viewmodel

sealed class ButtonAction {
    object None : ButtonAction()
    object LOGIN_SCREEN : ButtonAction()
    object PLAYER_SCREEN : ButtonAction()
    object SUBSCRIBE_SCREEN : ButtonAction()
    object UPGRADE_SCREEN : ButtonAction()
    object TVOD_INSTRUCTION: ButtonAction()
}
