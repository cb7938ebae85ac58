/*
 * Under the name the password reset screen uses: dialog.MessageDialog.
 */
package yo

typealias MessageDialog = dialog.MessageDialog
