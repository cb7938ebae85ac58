/*
 * A one-button message (dialog.MessageDialog) as the password reset screen builds it.
 */
package yo

fun MessageDialog(title: String, message: String, positiveText: String, onPositiveClick: () -> Unit = {}) =
    dialog.MessageDialog(title, message, positiveText, onPositiveClick)
