/*
 * Collects a mobile number on an on-screen keypad and asks the view model to send a payment link
 * for the transaction id passed in the arguments. Each keypad press appends a digit and reformats
 * the whole text through PhoneUtil, and backspace removes the last character and reformats again.
 * When the view model signals that the link was sent, the screen shows a confirmation and passes
 * the transaction id to the host activity's await screen.
 */
package tv.garrorel.app.presentation.subscription.payments

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.collectLatest
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.FragmentUPIMobileBinding
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.error.ErrorFragmentManager
import tv.garrorel.app.presentation.error.IErrorResponseFragment
import tv.garrorel.app.presentation.subscription.PayNavManager
import tv.garrorel.app.presentation.utils.PhoneUtil


/**
 * Argument key for the transaction id; onViewCreated reads the same key as a literal.
 */
const val UPI_MOBILE_PRODUCT = "upi_mobile_product_transactionID"

class UPIMobileFragment :
    BaseFragment<FragmentUPIMobileBinding>({ FragmentUPIMobileBinding.inflate(it) }) {

    val viewModel: UPIMobileViewModel by viewModel()
    val phoneUtil: PhoneUtil by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val transactionID = arguments?.getString("upi_mobile_product_transactionID")

        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            // Seeds the field with PhoneUtil's formatting of "0", with its last character dropped.
            binding.textNumberUpiNum.setText(phoneUtil.formatePhoneNumber("0").dropLast(1))
            binding.title2UpiNum.text = viewModel.getLocalizedText("label.mobile_number")
            binding.textInputNumberErrorUpiNum.text =
                viewModel.getLocalizedText("error.mobile_number_invalid")
            binding.text2UpiNum.text =
                viewModel.getLocalizedText("you_will_receive_payment_on").replace("{0}", "")
                    .replace("{1}", "")

            val text = "Payment link sent successfully"
            val spannable = SpannableString(text)
            // The span runs from 0 to 30, the full length of the 30-character text, so the whole
            // line takes the theme color.
            spannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.base_theme_color
                    )
                ), 0, 30, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            binding.text3UpiNum.text = spannable

            binding.sendPaymentLinkBtnUpi.apply {
                this.text = viewModel.getLocalizedText("payments.mobie_number_payment_title")
                setOnClickListener {
                    val mobileNumber = binding.textNumberUpiNum.text.toString()
                    // Only a text of exactly 14 characters is sent; any other length shows the
                    // error, and a missing transaction id sends nothing.
                    if (mobileNumber.length == 14) {
                        transactionID?.let { viewModel.sendLink(it, mobileNumber) }
                    } else
                        binding.textInputNumberErrorUpiNum.visibility = View.VISIBLE
                }
            }

            binding.keyboardNum.let {
                // Each Button directly inside the keypad root becomes a key that appends its own
                // label.
                for (index in it.root.children) {
                    if (index is Button) {
                        index.setOnClickListener { view ->
                            binding.textInputNumberErrorUpiNum.visibility = View.GONE
                            val mobileNumber = binding.textNumberUpiNum.text.toString()
                            // Input is capped at 14 characters before appending, the same length
                            // the send button requires; the whole string is reformatted after each
                            // press.
                            if (mobileNumber.length < 14) {
                                val num = (view as Button).text
                                val result = "$mobileNumber$num"
                                binding.textNumberUpiNum.setText(
                                    phoneUtil.formatePhoneNumber(
                                        "$result"
                                    )
                                )
                            }
                        }
                    }
                }

                it.btnBackspace.setOnClickListener {
                    val mobileNumber = binding.textNumberUpiNum.text.toString()
                    // Deletes only while the text is longer than 4 characters, so the start of the
                    // field cannot be erased; the shortened text is reformatted.
                    if (mobileNumber.length>4) {
                        val result = mobileNumber.substring(0, mobileNumber.length - 1)

                        binding.textNumberUpiNum.setText(
                            phoneUtil.formatePhoneNumber(result)
                        )
                    }
                }
            }


            viewModel.loading.observe(viewLifecycleOwner) {
                if (it) showProgress()
                else hideProgress()
            }
            // Any non-null error opens the generic error screen.
            viewModel.error.observe(viewLifecycleOwner) {
                if (it != null) {
                    (requireActivity() as ErrorFragmentManager).showErrorFragment()
                }
            }
            binding.keyboardNum.root.requestFocus()

            binding.backBtnUpiNum.apply {
                visibility = View.INVISIBLE
                isFocusable = false
                isFocusableInTouchMode = false
            }

            // Navigates only on true, and the flag is reset afterwards so a redelivered value does
            // not open the await screen again.
            viewModel.awaitPayment.observe(viewLifecycleOwner) {
                if (it == true) {
                    binding.text3UpiNum.visibility = View.VISIBLE
                    transactionID?.let { (requireActivity() as PayNavManager).showAwaitFragment(it) }
                    viewModel.resetAwaitPayment()
                }
            }

            // Collected only while resumed; collectLatest drops the handling of an older code when
            // a newer one arrives.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                viewModel.apiErrorCode.flowWithLifecycle(lifecycle).collectLatest {
                    // "eV2124" clears the session; any other code shows its localized error
                    if (it == "eV2124") (requireActivity() as IErrorResponseFragment).cleanSession()
                    else (requireActivity() as IErrorResponseFragment).showErrorRespFragment("api.error.$it")
                }
            }
        }
    }
}
