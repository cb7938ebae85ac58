/*
 * Listener that closes its own ActionDialog as soon as onDismiss is called.
 */
package com.miriria.presentation.activities

import dialog.ActionDialog

class DialogCloseListener internal constructor(private val dialog: ActionDialog): ActionDialog.Listener{
    override fun onDismiss() {
        dialog.dismiss()
    }

}
