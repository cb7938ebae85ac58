/*
 * Lets the user request a password reset link for an email address. Submit reads the email field,
 * rejects empty input with a toast, and otherwise collects the ResetPasswordViewModel's StateFlow
 * for that address. Each emitted state is rendered on the submit button and the loading view.
 * Error and failure states open a MessageDialog whose OK button navigates up, which takes the user
 * off this screen. The binding exists from onCreateView until onDestroy, and all later accesses go
 * through ?.
 */
package com.miriria.profile.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import cp.BaseFragment
import res.R
import gq.FragmentForgotPasswordBinding
import jq.EmailTextWatcher
import jq.ForgotPasswordArgs
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import lq.ResetPasswordViewModel
import mq.ResetPasswordState
import org.koin.androidx.viewmodel.ext.android.viewModel
import tp.ToastHelper
import vp.applyRegularFont
import vp.primaryColor
import vp.roundedDrawable
import yo.MessageDialog

internal class ForgotPasswordFragment : BaseFragment() {

    private var binding: FragmentForgotPasswordBinding? = null
    private val resetPasswordViewModel by viewModel<ResetPasswordViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // navArgs throws when a fragment has no arguments bundle, so the email argument is read
        // only when arguments exist.
        if (arguments != null) {
            navArgs<ForgotPasswordArgs>().value.email
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentForgotPasswordBinding.inflate(inflater, container, false).apply {
            applyInsets(rootLayout)
        }
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding?.unbind()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView()?.visibility = View.VISIBLE
        titleView()?.text = resources.getString(R.string.forgot_password_title)
        titleView()?.setTextColor(Color.parseColor(activity?.primaryColor()))
        binding?.submitButton?.applyRegularFont()
        // Replaces the submit button's background with a rounded drawable of radius 50.
        binding?.submitButton?.setBackgroundDrawable(requireContext().roundedDrawable(50f))
        setupClickListeners()
    }

    private fun setupClickListeners() {
        // EmailTextWatcher receives this fragment so it can react to edits in the email field.
        binding?.emailInput?.addTextChangedListener(EmailTextWatcher(this))
        backView()?.setOnClickListener(::onBackClick)
        closeView()?.setOnClickListener(::onBackPressedClick)
        binding?.submitButton?.setOnClickListener(::onSubmitClick)
    }

    private fun onSubmitClick(view: View) {
        // Only a completely empty string is rejected here, so input made only of spaces is still
        // sent to the view model.
        val email = binding?.emailInput?.text.toString()
        when {
            email.isEmpty() -> {
                ToastHelper.show(context, resources.getString(R.string.email_required))
            }

            else -> {
                // Each tap launches a new collector in lifecycleScope, and each collector keeps
                // running until the fragment's lifecycle ends.
                lifecycleScope.launch {
                    sendPasswordResetLink(email).collect { renderState(it) }
                }
            }
        }
    }

    private fun sendPasswordResetLink(email: String): StateFlow<ResetPasswordState> =
        resetPasswordViewModel.forgotPassword(email)

    private fun onBackPressedClick(view: View) {
        activity?.onBackPressed()
    }

    /**
     * Loading makes the button unclickable, shows the spinner and dims the text. Error restores
     * all three before showing the server's statusMessage. Failure restores them too before
     * showing the throwable's message.
     */
    private fun renderState(state: ResetPasswordState) {
        when (state) {
            is ResetPasswordState.Loading -> {
                binding?.submitButton?.isClickable = false
                binding?.loadingView?.visibility = View.VISIBLE
                binding?.submitButton?.setTextColor(resources.getColor(R.color.button_text_disabled, null))
            }

            is ResetPasswordState.Error -> {
                binding?.submitButton?.isClickable = true
                binding?.loadingView?.visibility = View.GONE
                binding?.submitButton?.setTextColor(resources.getColor(R.color.button_text_enabled, null))
                showErrorDialog(state.error.statusMessage)
            }

            is ResetPasswordState.Failure -> {
                binding?.submitButton?.isClickable = true
                binding?.loadingView?.visibility = View.GONE
                binding?.submitButton?.setTextColor(resources.getColor(R.color.button_text_enabled, null))
                showErrorDialog(state.throwable.message.toString())
            }
        }
    }

    /**
     * The same title and OK label are used for both error paths. Tapping OK calls navigateUp, so
     * this screen is left after any error.
     */
    private fun showErrorDialog(message: String) {
        val dialog = MessageDialog(
            resources.getString(R.string.forgot_password_title),
            message,
            resources.getString(R.string.ok),
            onPositiveClick = { navigateUp() }
        )

        activity?.supportFragmentManager?.let {
            dialog.show(it, "TAG")
        }
    }

    private fun onBackClick(view: View) {
        activity?.onBackPressed()
    }

    private fun navigateUp() {
        findNavController().navigateUp()
    }
}
