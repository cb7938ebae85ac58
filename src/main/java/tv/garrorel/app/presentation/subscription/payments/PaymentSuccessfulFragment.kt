/*
 * Shows the payment-success screen. It hands the product name from the arguments to the view
 * model, fills the title, body text and home button from three localized LiveData streams, and
 * sends the user home through the host activity, which must implement PayNavManager.
 */
package tv.garrorel.app.presentation.subscription.payments

import android.os.Bundle
import android.view.View
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.databinding.FragmentPaymentSuccessfulBinding
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.subscription.PayNavManager

/**
 * Argument key under which the caller passes the purchased product's display name.
 */
const val UPI_PRODUCT_SELECTED_NAME = "upi_product_selected_name"
class PaymentSuccessfulFragment :
    BaseFragment<FragmentPaymentSuccessfulBinding>(FragmentPaymentSuccessfulBinding::inflate) {

    val viewModel: PaymentSuccessfulViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the observers below so the body text, built only when observed, already sees
        // the name; a missing argument gives an empty name.
        viewModel.setProductName(arguments?.getString(UPI_PRODUCT_SELECTED_NAME) ?: "")
        viewModel.getPaymentTitle().observe(viewLifecycleOwner){
                binding.paymentTitle.text = it
        }
        viewModel.getPaymentText().observe(viewLifecycleOwner){
                binding.paymentText.text = it
        }
        viewModel.getPaymentBtnText().observe(viewLifecycleOwner){
            binding.homeBtn.text = it
        }
        binding.homeBtn.setOnClickListener {
            (requireActivity() as PayNavManager).goToHome()
        }
        binding.homeBtn.requestFocus()
    }



}
