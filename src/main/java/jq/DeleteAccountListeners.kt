/*
 * The delete account dialog's answers: deleting a social account at once, checking the password first otherwise,
 * or closing the dialog.
 */
package jq

import androidx.lifecycle.lifecycleScope
import com.miriria.domain.entities.profile.SocialAccountType
import com.miriria.domain.entities.signin.SignInReq
import com.miriria.profile.fragment.DeleteAccountsFragment
import iq.PasswordDialog
import kotlinx.coroutines.launch

/** A social account has no password: the deletion starts right away. */
internal class ConfirmDeleteListener(private val fragment: DeleteAccountsFragment) : () -> Unit {
    override fun invoke() = fragment.startAccountDeletion()
}

/** Checks the typed password on the backend; a right one deletes the account. */
internal class PasswordSubmitListener(private val fragment: DeleteAccountsFragment, private val dialog: PasswordDialog) : () -> Unit {
    override fun invoke() {
        if (!fragment.validatePassword(dialog)) return
        fragment.lifecycleScope.launch {
            fragment.verifyPassword(SignInReq("", dialog.password)).collect {
                fragment.handlePasswordVerificationState(it, SocialAccountType.FACEBOOK, dialog)
            }
        }
    }
}

class PasswordCancelListener(private val dialog: PasswordDialog) : () -> Unit {
    override fun invoke() = dialog.dismiss()
}

class DismissListener(private val dialog: PasswordDialog) : () -> Unit {
    override fun invoke() = dialog.dismiss()
}
