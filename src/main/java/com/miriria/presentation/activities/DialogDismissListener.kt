/*
 * Listener that closes the ActionDialog it was built with whenever that dialog reports onDismiss.
 */
package com.miriria.presentation.activities

import dialog.ActionDialog

class DialogDismissListener internal constructor(private val dialog: ActionDialog): ActionDialog.Listener{
    override fun onDismiss() {
        dialog.dismiss()
    }

}
