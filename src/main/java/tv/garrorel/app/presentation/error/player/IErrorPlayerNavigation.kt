/*
 * Declares the single callback for dismissing the player error dialog.
 */
package tv.garrorel.app.presentation.error.player

interface IErrorPlayerNavigation {
    fun closeErrorDialog()
}
