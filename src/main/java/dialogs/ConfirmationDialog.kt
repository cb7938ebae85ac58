/*
 * Under the name the profile screens use: dialog.ConfirmationDialog.
 */
package dialogs

typealias ConfirmationDialog = dialog.ConfirmationDialog
