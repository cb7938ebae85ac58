/*
 * Lets a signed-in user delete their account from a screen that shows the app version and a delete
 * button. Tapping delete opens a PasswordDialog. Social-login users only confirm. Other users
 * enter a password, which the AccountViewModel verifies before deletion is requested. Verification
 * and deletion are flows collected in lifecycleScope, and each emitted state goes to a handler
 * that updates the dialog or shows a message. On success, the handler logs the user out and opens
 * a redirect link in a new task while finishing the activity stack. The binding exists from
 * onCreateView until onDestroy and is null outside that span.
 */
package com.miriria.profile.fragment

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.miriria.domain.entities.commonResponse.BaseResponse
import com.miriria.domain.entities.profile.SocialAccountType
import com.miriria.domain.entities.signin.SignInReq
import com.google.gson.Gson
import cp.BaseFragment
import res.R
import gq.FragmentDeleteAccountsBinding
import h30.JsonUtils
import iq.PasswordDialog
import jq.ConfirmDeleteListener
import jq.DismissListener
import jq.PasswordCancelListener
import jq.PasswordSubmitListener
import kj0.toErrorReport
import kk.replacePlaceholder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import lq.AccountViewModel
import mq.DeleteAccountState
import mq.PasswordVerificationState
import nl.ApiException
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import pl.ResponseStatus
import tb.ConfigModule
import tp.DialogUtils
import tp.ToastHelper
import vl.DeviceInformation
import vp.AppUtils
import vp.ValidationUtils
import vp.primaryColor
import xl.UserRepository

/**
 * Screen fragment for account deletion. Its dialogs receive this instance through the jq listener
 * classes, so deletion can start from a dialog button.
 */
internal class DeleteAccountsFragment : BaseFragment() {

    private var binding: FragmentDeleteAccountsBinding? = null
    private var passwordInput: String? = ""
    /**
     * Minimum number of characters validatePassword accepts, so a 7-character password is rejected
     * and an 8-character one passes.
     */
    private val minPasswordLength = 8
    private val userRepository: UserRepository by inject()
    private val accountViewModel by viewModel<AccountViewModel>()
    /**
     * Resolved lazily from Koin by the "config_module" qualifier on first access. Its appContext
     * fills the placeholder in the post-deletion redirect link.
     */
    private val configModule: ConfigModule by KoinJavaComponent.inject<ConfigModule>(
        ConfigModule::class.java,
        named("config_module")
    )
    private val deviceInformation: DeviceInformation by KoinJavaComponent.inject<DeviceInformation>(
        DeviceInformation::class.java,
        named("device_information")
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself. Insets are applied to rootLayout before the view is returned.
        binding = FragmentDeleteAccountsBinding.inflate(inflater, container, false).apply {
            applyInsets(rootLayout)
        }
        // binding was assigned on the line above, so the non-null assertion holds at this point.
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Every other binding access uses ?., so after this cleanup those calls do nothing instead
        // of touching a destroyed view.
        binding?.unbind()
        binding = null
        passwordInput = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The info line is the start string, the app version and the end string, joined with
        // single spaces.
        binding?.titleText?.text =
            "${resources.getString(R.string.delete_account_info_start)} ${context?.let { AppUtils.version(it) }} ${
                resources.getString(
                    R.string.delete_account_info_end
                )
            }"
        titleView()?.visibility = View.VISIBLE
        titleView()?.text = getString(R.string.delete_account_title)
        titleView()?.setTextColor(Color.parseColor(activity?.primaryColor()))

        setupClickListeners()
    }

    /**
     * Loading is ignored. Success acts only when the response statusCode equals the DATA_FOUND
     * code, so any other code leaves the screen unchanged. Error is reported and a generic toast
     * is shown.
     */
    private fun handleDeleteAccountState(state: DeleteAccountState) {
        when (state) {
            is DeleteAccountState.Loading -> {
            }

            is DeleteAccountState.Success -> {
                if (ResponseStatus.DATA_FOUND.code() == state.data.statusCode) {

                    userRepository.currentUser()?.isSocialLogin() == true
                    // Logout runs in its own coroutine and is not awaited before the redirect
                    // below is started.
                    lifecycleScope.launch {
                        userRepository.logout()
                    }

                    // The VIEW intent is limited to this app's own package, and it needs NEW_TASK
                    // because it is started from a Context. Its data is the redirect link with the
                    // appContext placeholder filled in, and redirect_login is set to false.
                    val intent = Intent(Intent.ACTION_VIEW)
                        .setPackage(context?.packageName)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setData(
                            Uri.parse(
                                context?.getString(R.string.delete_account_redirect_link)
                                    ?.replacePlaceholder(configModule.getConfig().appContext)
                            )
                        )
                        .putExtra("redirect_login", false)
                    context?.startActivity(intent)
                    // Closes this activity and the activities below it in the task that share its
                    // affinity, so the user cannot navigate back into the deleted account.
                    activity?.finishAffinity()
                    DialogUtils.showMessage(this, getString(R.string.account_deleted_message))
                }
            }

            is DeleteAccountState.Error -> {
                state.throwable.toErrorReport()
                ToastHelper.show(context, getString(R.string.something_went_wrong))
            }
        }
    }

    /**
     * Maps verification states onto the dialog. A successful response with DATA_FOUND starts
     * deletion. Any other status keeps the dialog open with an error. A thrown error closes the
     * dialog and chooses a message from the error type.
     */
    internal fun handlePasswordVerificationState(
        state: PasswordVerificationState,
        socialAccountType: SocialAccountType,
        dialog: PasswordDialog
    ) {
        when (state) {
            is PasswordVerificationState.Loading -> {
                dialog.showProgress()
            }

            is PasswordVerificationState.Success -> {
                // Password verified: hide the progress and delete the account
                dialog.hideProgress()
                if (state.data.statusCode == ResponseStatus.DATA_FOUND.code()) {
                    lifecycleScope.launch {
                        deleteAccount().collect { handleDeleteAccountState(it) }
                    }
                } else {
                    dialog.showError(getString(R.string.password_verification_failed))
                }
            }

            is PasswordVerificationState.Error -> {
                dialog.dismiss()
                val exception = state.throwable
                // Only ApiException carries a server error body. Its JSON is parsed as
                // BaseResponse so the statusCode can be compared. For an ApiException, "incorrect
                // password" is shown when the body cannot be parsed or its status is
                // INCORRECT_PASSWORD. Any other API status shows nothing.
                if (exception is ApiException) {
                    val errorBody = exception.errorBody
                    val errorMessageObject = JsonUtils.fromJson<BaseResponse>(
                        Gson(),
                        errorBody?.charStream(),
                        BaseResponse::class.java
                    )
                    if (errorMessageObject == null || ResponseStatus.INCORRECT_PASSWORD.code() == errorMessageObject.statusCode) {
                        DialogUtils.showMessage(this, getString(R.string.incorrect_password))

                    }

                } else {
                    // Errors that are not API errors, such as connectivity failures, get a generic
                    // toast instead.
                    ToastHelper.show(activity, activity?.getString(R.string.something_went_wrong))

                }
                dialog.hideProgress()
            }
        }
    }

    private fun setPasswordInput(value: String?) {
        passwordInput = value
    }

    /**
     * Returns true only for a non-blank password of at least minPasswordLength characters. For
     * example, "abc12" (5 characters) shows password_too_short, and "   " counts as blank and
     * shows password_required.
     */
    internal fun validatePassword(dialog: PasswordDialog): Boolean {
        return when {
            dialog.password.isNotBlank() ->
                if (ValidationUtils.hasMinLength(dialog.password, minPasswordLength)) true
                else {
                    dialog.showError(getString(R.string.password_too_short))
                    false
                }

            dialog.password.isBlank() -> {
                dialog.showError(getString(R.string.password_required))
                false
            }

            else -> false
        }
    }

    private fun deleteAccount(): Flow<DeleteAccountState> = accountViewModel.deleteAccount()

    /**
     * Returns the view model's StateFlow directly. A StateFlow collection does not complete on its
     * own, so a collector stays active until its scope is cancelled.
     */
    internal fun verifyPassword(request: SignInReq): StateFlow<PasswordVerificationState> =
        accountViewModel.verifyPassword(request)

    /**
     * Back and close both delegate to the activity's back handling, and the delete button opens
     * the confirmation dialog.
     */
    private fun setupClickListeners() {
        backView()?.setOnClickListener(::onBackClick)
        closeView()?.setOnClickListener(::onBackPressedClick)
        binding?.deleteButton?.setOnClickListener(::onDeleteAccountClick)
    }

    private fun onBackPressedClick(view: View) {
        activity?.onBackPressed()
    }

    /**
     * Chooses the dialog by login type. When there is no current user, isSocialLogin yields null
     * and the else branch does nothing. Both dialogs are non-cancelable, so they close only
     * through their buttons. Each is shown only when the host activity's fragment manager is
     * available.
     */
    private fun onDeleteAccountClick(view: View) {
        when (userRepository.currentUser()?.isSocialLogin()) {
            true -> {
                // Social login: confirm without asking for the password
                PasswordDialog(isDeleteScreen = true, isPasswordVerify = false).apply {
                    setTitle(this@DeleteAccountsFragment.resources.getString(R.string.delete_account_dialog_title))
                    setPositiveButtonText(this@DeleteAccountsFragment.resources.getString(R.string.delete_account_dialog_button))
                    setMessage(this@DeleteAccountsFragment.getString(R.string.delete_account_confirm_message))
                    setCancelable(false)
                    setPositiveClickListener(ConfirmDeleteListener(this@DeleteAccountsFragment))
                    setNegativeClickListener(DismissListener(this))
                    this@DeleteAccountsFragment.activity?.supportFragmentManager?.let {
                        show(it, "TAG")
                    }
                }
            }

            false -> {
                // Password login: the password is verified before deleting
                PasswordDialog(isDeleteScreen = true, isPasswordVerify = true).apply {
                    setTitle(this@DeleteAccountsFragment.resources.getString(R.string.delete_account_dialog_title))
                    setPositiveButtonText(this@DeleteAccountsFragment.resources.getString(R.string.delete_account_dialog_button))
                    setMessage(this@DeleteAccountsFragment.getString(R.string.delete_account_enter_password_message))
                    setCancelable(false)
                    setPositiveClickListener(PasswordSubmitListener(this@DeleteAccountsFragment, this))
                    setNegativeClickListener(PasswordCancelListener(this))

                    this@DeleteAccountsFragment.activity?.supportFragmentManager?.let {
                        show(it, "TAG")
                    }
                }
            }

            else -> {
            }
        }
    }


    private fun onBackClick(view: View) {
        activity?.onBackPressed()
    }

    /**
     * Collects a deletion request without any password check and sends each state to
     * handleDeleteAccountState. The coroutine is tied to the fragment's lifecycleScope.
     */
    internal fun startAccountDeletion() {
        lifecycleScope.launch {
            deleteAccount().collect { handleDeleteAccountState(it) }
        }
    }

}
