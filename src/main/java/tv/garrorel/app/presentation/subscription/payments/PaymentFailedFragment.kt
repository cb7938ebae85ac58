/*
 * Shows a payment-failure screen. The fragment observes three localized strings from its view
 * model and puts them into the title, the description and the retry button. It substitutes the
 * plan name into the description's "{0}" placeholder. It then focuses the retry button, which asks
 * the host activity to go back to the subscription flow.
 */
package tv.garrorel.app.presentation.subscription.payments

import android.os.Bundle
import android.view.View
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.databinding.FragmentPaymentFailedBinding
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.subscription.PayNavManager

class PaymentFailedFragment(private val planName: String = "") :
    BaseFragment<FragmentPaymentFailedBinding>(FragmentPaymentFailedBinding::inflate) {

    val viewModel: PaymentFailedViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(viewModel){
            paymentFailTitle.observe(viewLifecycleOwner){ binding.paymentFailTitle.text = it }
            paymentFailText.observe(viewLifecycleOwner){
                //{0} имя плана которого не смогли подключить
                var textSub = it
                // With the default empty planName the "{0}" placeholder stays in the shown text
                // unchanged.
                if (planName.isNotEmpty()) textSub = textSub.replace("{0}", planName)
                binding.paymentFailText.text = textSub
            }
            paymentFailBtnText.observe(viewLifecycleOwner){ binding.retryBtn.text = it }
        }

        // The host activity must implement PayNavManager; otherwise this cast throws
        // ClassCastException on click.
        binding.retryBtn.setOnClickListener { (requireActivity() as PayNavManager).backToSubscription() }
        binding.retryBtn.requestFocus()
    }

}
