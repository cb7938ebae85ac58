/*
 * Drives the screen shown while a UPI payment is pending: it reads a transaction id from the
 * fragment arguments, asks AwaitingPaymentViewModel to check its status, and mirrors the view
 * model's title, text and loading state onto the layout. Outcomes leave the screen through the
 * host activity, which is cast to ErrorFragmentManager, PayNavManager and IErrorResponseFragment,
 * so the host must implement all three.
 */
package tv.garrorel.app.presentation.subscription.payments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.collectLatest
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.databinding.FragmentAwaitingPaymentBinding
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.error.ErrorFragmentManager
import tv.garrorel.app.presentation.error.IErrorResponseFragment
import tv.garrorel.app.presentation.subscription.PayNavManager

/**
 * Argument key for the transaction id; without it no status check is started.
 */
const val UPI_AWAITING = "upi_awaiting_product_transactionID"
class AwaitingPaymentFragment :
    BaseFragment<FragmentAwaitingPaymentBinding>(FragmentAwaitingPaymentBinding::inflate) {

    val viewModel: AwaitingPaymentViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val transactionId = arguments?.getString(UPI_AWAITING)

        viewModel.awaitTitle.observe(viewLifecycleOwner) {
            binding.awaiteTitle.text = it
        }

        viewModel.awaitText.observe(viewLifecycleOwner) {
            binding.awaiteText.text = it
        }

        viewModel.loading.observe(viewLifecycleOwner) {
            if (it) {
                showProgress()
            } else {
                hideProgress()
            }
        }

        // Any non-null error opens the generic error screen.
        viewModel.error.observe(viewLifecycleOwner) {
            if (it != null) {
                (requireActivity() as ErrorFragmentManager).showErrorFragment()
            }
        }

        // The flag is reset before navigating, so a recreated view, which receives LiveData's last
        // value again, does not navigate a second time.
        viewModel.successPayment.observe(viewLifecycleOwner) {
            if (it == true) {
                viewModel.resetSuccessPayment()
                (requireActivity() as PayNavManager).showSuccessFragment()
            }
        }

        viewModel.failPayment.observe(viewLifecycleOwner) {
            if (it == true) {
                viewModel.resetFailPayment()
                (requireActivity() as PayNavManager).showFailFragment()
            }
        }

        // Suspends until the view is STARTED, then checks status once per view creation.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            if (transactionId != null) {
                viewModel.checkStatus(transactionId)
            }
        }

        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            // Code "eV2124" clears the session; any other code, say "X", opens the error screen
            // with key "api.error.X".
            viewModel.apiErrorCode.flowWithLifecycle(lifecycle).collectLatest {
                when (it) {
                    "eV2124" -> (requireActivity() as IErrorResponseFragment).cleanSession()
                    else -> (requireActivity() as IErrorResponseFragment).showErrorRespFragment("api.error.$it")
                }
            }
        }
    }
}
