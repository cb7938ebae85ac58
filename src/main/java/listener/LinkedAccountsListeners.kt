/*
 * The linked accounts' unlink question: confirming unlinks the account of the given type, dismissing keeps it.
 */
package listener

import com.miriria.domain.entities.profile.SocialAccountType
import com.miriria.profile.fragment.LinkedAccountsFragment
import dialog.ConfirmationDialog

class UnlinkConfirmListener(
    private val dialog: ConfirmationDialog,
    private val type: String,
    private val fragment: LinkedAccountsFragment
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        if (type == SocialAccountType.INSTAGRAM.accountType) fragment.resetInstagramState() else fragment.resetFacebookState()
    }
}

class DialogDismissListener(private val dialog: ConfirmationDialog) : () -> Unit {
    override fun invoke() = dialog.dismiss()
}
