/*
 * Lets a user change their password: the screen collects the old, new and confirmation passwords,
 * checks them locally, and submits them through ChangePasswordUseCase. Setup runs in
 * onViewCreated, which styles the submit button and title, turns part of the terms text into a
 * clickable link, and wires the click listeners. validateAndSubmit stops at the first failing
 * check; otherwise it launches submitPassword in lifecycleScope. submitPassword collects the use
 * case's flow of ChangePasswordState and hands each state to renderState. renderState toggles the
 * button and progress bar, then shows a confirmation dialog on success, or a dialog or toast on
 * error.
 */
package com.miriria.profile.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import api.ResponseStatus
import base.BaseFragment
import changepassword.ChangePasswordFragmentArgs
import changepassword.DismissListener
import changepassword.SuccessListener
import changepassword.TermsSpan
import com.miriria.domain.entities.commonResponse.BaseResponse
import com.miriria.domain.entities.profile.ChangePasswordReqDto
import config.ConfigService
import databinding.ChangePasswordBinding
import dialog.ConfirmationDialog
import com.google.gson.Gson
import exception.HttpErrorException
import helper.DialogHelper
import json.JsonUtils
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import preferences.PreferenceManager
import res.R
import status.ChangePasswordState
import utils.UiUtils
import utils.ValidationUtils
import viewmodel.ChangePasswordUseCase

/**
 * Hosts the change-password form and reaches every view through the nullable binding field.
 */
class ChangePasswordFragment : BaseFragment() {

    /**
     * Created in onCreateView and cleared in onDestroy, so it is null outside that span and later
     * accesses use safe calls.
     */
    private var binding: ChangePasswordBinding? = null

    /**
     * Obtained through Koin's viewModel delegate, so the same instance survives configuration
     * changes of this fragment.
     */
    private val changePasswordUseCase: ChangePasswordUseCase by viewModel()
    /**
     * Resolved from the global Koin context under the config_module qualifier, and only when first
     * accessed.
     */
    private val configService: Lazy<ConfigService> =
        KoinJavaComponent.inject(ConfigService::class.java, named("config_module"))

    private var userIdentifier: String? = null
    private val preferenceManager: PreferenceManager by inject()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Navigation arguments are read only when a bundle was passed, because navArgs throws when
        // the fragment has no arguments.
        if (arguments != null) {
            val args: ChangePasswordFragmentArgs by navArgs()
            userIdentifier = args.userIdentifier.toString()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned root itself.
        binding = ChangePasswordBinding.inflate(inflater, container, false)

        // The base class gets the root layout for its own setup before the view is returned.
        binding?.rootLayout?.let { setupRootLayout(it) }
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unbinds the data binding before the reference is dropped, so the binding no longer holds
        // the views.
        binding?.unbind()
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()

        userIdentifier = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.submitButton?.setBackgroundDrawable(
            UiUtils.createRoundedDrawable(
                requireContext(),
                50f
            )
        )

        getTitleView()?.visibility = View.VISIBLE
        getTitleView()?.text = resources.getString(R.string.title)
        // The title colour comes from the activity's primary colour hex string, which
        // Color.parseColor converts to an int.
        getTitleView()?.setTextColor(
            Color.parseColor(
                activity?.let { UiUtils.getPrimaryColorHex(it) }
            )
        )

        val termsAndConditionsText = getString(R.string.termsAndConditionsText)
        val spannableString = SpannableString(termsAndConditionsText)
        // Character range of the clickable link inside the terms text
        val startPolicy = 69
        // The end index is exclusive, so the span covers the 13 characters at indices 69 through
        // 81. The string resource must be at least 82 characters long, or setSpan throws.
        val endPolicy = startPolicy + 13

        // TermsSpan receives this fragment so its click can act on it; the colour span below uses
        // the same range so the link text is also tinted.
        val termsSpan = TermsSpan(this)
        spannableString.setSpan(
            termsSpan,
            startPolicy,
            endPolicy,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorLink)),
            startPolicy, endPolicy,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding?.termsText?.text = spannableString
        // Without LinkMovementMethod the TextView would not pass taps to the clickable span.
        binding?.termsText?.movementMethod = LinkMovementMethod.getInstance()

        bindClickListeners()
    }

    /**
     * The back and close buttons both call onBackPressed on the activity, while the submit button
     * runs validation.
     */
    fun bindClickListeners() {
        getBackButton()?.setOnClickListener {
            goBack(it)
        }

        getCloseButton()?.setOnClickListener {
            closeOnBackPress(it)
        }

        binding?.submitButton?.setOnClickListener { validateAndSubmit(it) }
    }

    private fun goBack(view: View) {
        activity?.onBackPressed()
    }

    private fun closeOnBackPress(view: View) {
        activity?.onBackPressed()
    }

    private fun changePassword(request: ChangePasswordReqDto) =
        changePasswordUseCase.execute(request)

    private fun validateAndSubmit(view: View) {
        // Each check shows its own error and returns early, so only the first failing field is
        // reported; a check that passes hides its own error first.
        if (binding?.oldPasswordInput?.text.isNullOrEmpty()) {
            binding?.oldPasswordError?.visibility = View.VISIBLE
            binding?.oldPasswordError?.text = resources.getString(R.string.fieldRequired)
            // Applies the pending binding changes right away instead of waiting for the next
            // frame.
            binding?.executePendingBindings()
            return
        } else {
            binding?.oldPasswordError?.visibility = View.GONE
            binding?.executePendingBindings()
        }

        if (binding?.newPasswordInput?.text.isNullOrEmpty()) {
            binding?.newPasswordError?.visibility = View.VISIBLE
            binding?.newPasswordError?.text = resources.getString(R.string.fieldRequired)
            binding?.executePendingBindings()
            return
        } else {
            binding?.newPasswordError?.visibility = View.GONE
            binding?.executePendingBindings()
        }

        // validatePasswords returns a pair: first says whether the new and confirm passwords pass,
        // and second is the message shown under the new-password field.
        val v = ValidationUtils.validatePasswords(binding?.newPasswordInput?.text.toString(),
            binding?.confirmPasswordInput?.text.toString(),
            context)
        if (!v.first) {
            binding?.newPasswordError?.visibility = View.VISIBLE
            binding?.newPasswordError?.text = v.second
            binding?.executePendingBindings()
            return
        } else {
            binding?.newPasswordError?.visibility = View.GONE
            binding?.executePendingBindings()
        }

        // Both sides go through toString, so a null input compares as the text "null".
        if (binding?.newPasswordInput?.text.toString() != binding?.confirmPasswordInput?.text.toString()) {
            binding?.confirmPasswordError?.visibility = View.VISIBLE
            binding?.confirmPasswordError?.text = resources.getString(R.string.passwordMismatch)
            binding?.executePendingBindings()
            return
        } else {
            binding?.confirmPasswordError?.visibility = View.GONE
            binding?.executePendingBindings()
        }

        // The request is built with the new password as the first argument and the old password as
        // the second.
        val request =
            binding?.oldPasswordInput?.text.toString().let {
                binding?.newPasswordInput?.text.toString().let { new ->
                    ChangePasswordReqDto(new, it)
                }
            }

        // Collection runs in the fragment's lifecycleScope, pauses while the fragment is below
        // STARTED, and is cancelled when that lifecycle is destroyed.
        lifecycleScope.launchWhenStarted {

            submitPassword(request)
        }
    }

    private fun renderState(state: ChangePasswordState) {
        when (state) {
            is ChangePasswordState.Loading -> {
                // Clicks stay disabled while loading, so a second submission cannot start; the
                // Success and Error branches turn them back on.
                binding?.submitButton?.isClickable = false
                binding?.progressBar?.visibility = View.VISIBLE
                binding?.submitButton?.setTextColor(resources.getColor(R.color.colorDisabled))
            }

            is ChangePasswordState.Success -> {
                binding?.submitButton?.isClickable = true
                binding?.progressBar?.visibility = View.GONE
                binding?.submitButton?.setTextColor(resources.getColor(R.color.colorEnabled))

                val updateMessage = state.response.statusMessage
                // Success only means a response arrived. The comparison of its status code with
                // DATA_FOUND picks the wording and the flag passed to SuccessListener.
                val successCode: Boolean = ResponseStatus.DATA_FOUND.code == state.response.statusCode

                val primaryText =
                    if (successCode) resources.getString(R.string.successMessage) else resources.getString(
                        R.string.failureMessage
                    )
                val title = resources.getString(R.string.title)
                // The dialog shows the server's status message as its body. Its positive button
                // shows the success or failure text, and the secondary text is set empty.
                val dialog = ConfirmationDialog(
                    title, 
                    updateMessage, 
                    true, 
                    true, 
                    "Profile", 
                    "NA", 
                    "confirmation popup"
                )
                dialog.setPrimaryText(primaryText)
                dialog.setSecondaryText("")

                dialog.setPositiveListener(SuccessListener(successCode, this, dialog))
                dialog.setNegativeListener(DismissListener(dialog))

                // The dialog is shown only while the fragment is attached to an activity.
                activity?.supportFragmentManager?.let { fragmentManager ->
                    dialog.show(fragmentManager, "TAG")
                }
            }

            is ChangePasswordState.Error -> {
                binding?.submitButton?.isClickable = true
                binding?.progressBar?.visibility = View.GONE
                val errorState = state.exception
                // Only HTTP errors carry a body to parse; any other exception gets the generic
                // message.
                if (errorState is HttpErrorException) {
                    val errorBody = errorState.errorBody

                    // The error body is parsed into BaseResponse; a null result falls through to
                    // the generic toast.
                    val baseResponse = JsonUtils.fromJson(
                        Gson(),
                        errorBody?.string(),
                        BaseResponse::class.java
                    )

                    when {
                        // An INCORRECT_PASSWORD status gets a dialog. Otherwise the server's
                        // status message is toasted when isBlank returns false for it; in all other
                        // cases the generic text is shown.
                        baseResponse != null && ResponseStatus.INCORRECT_PASSWORD.code == baseResponse.statusCode -> {
                            DialogHelper.showError(this, getString(R.string.incorrectPassword))
                        }

                        baseResponse != null && !baseResponse.statusMessage.isBlank() -> {
                            Toast.makeText(
                                activity,
                                baseResponse.statusMessage,
                                Toast.LENGTH_LONG
                            ).show()
                        }

                        else -> {
                            Toast.makeText(
                                activity,
                                activity?.getString(R.string.genericError),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                } else {
                    Toast.makeText(
                        activity,
                        activity?.getString(R.string.genericError),
                        Toast.LENGTH_LONG
                    ).show()
                }

                // Every error path restores the enabled text colour after its message is shown.
                binding?.submitButton?.setTextColor(resources.getColor(R.color.colorEnabled))
            }
        }
    }

    /**
     * Suspends until the use case's flow completes and renders every state in the order it is
     * emitted.
     */
    private suspend fun submitPassword(request: ChangePasswordReqDto) {
        changePassword(request).collect { state ->
            renderState(state)
        }
    }

}
