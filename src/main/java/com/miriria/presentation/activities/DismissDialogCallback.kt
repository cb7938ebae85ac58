/*
 * Action listener that dismisses the ConfirmDialog it was built with whenever the action fires.
 */
package com.miriria.presentation.activities

import dialog.ConfirmDialog

private class DismissDialogCallback(private val dialog: ConfirmDialog) : ConfirmDialog.OnActionListener {
    override fun onAction() {
        dialog.dismiss()
    }
}
