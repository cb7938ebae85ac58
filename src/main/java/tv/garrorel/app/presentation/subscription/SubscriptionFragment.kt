/*
 * Connects the activity-shared subscription view model to this screen: its texts, a sign-in button
 * and a horizontal row of product cards. Its LiveData flags become navigation calls on the host
 * activity, which is cast to PayNavManager. When a non-empty product list arrives, the card
 * adapter is built once the subscribe button text is known. If a product id was preselected,
 * payment for the matching product starts right after the list is built. Navigation flags are
 * reset here after they fire, and cancelled-user events arrive through a flow and open a dialog.
 */
package tv.garrorel.app.presentation.subscription

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.coroutines.flow.collectLatest

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import tv.garrorel.app.databinding.FragmentSubscriptionBinding
import tv.garrorel.app.network.model.EvergenProductsResponse
import tv.garrorel.app.presentation.base.BaseActivity
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.details.presentation.DetailLayoutManager
import tv.garrorel.presentation.error.UserDialog

class SubscriptionFragment :
    BaseFragment<FragmentSubscriptionBinding>(FragmentSubscriptionBinding::inflate) {

    /**
     * sharedViewModel scopes the instance to the host activity, so selectedProductId and the flags
     * are shared with other fragments of that activity.
     */
    private val viewModel by sharedViewModel<SubscriptionViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, so returning to this screen requests the products again.
        viewModel.fetchProducts()

        // This cast and the PayNavManager casts below throw ClassCastException unless the host
        // activity is of that type.
        viewModel.getShowLoading().observe(viewLifecycleOwner) { show ->
            if (show) {
                (requireActivity() as BaseActivity<*>).showProgress()
            } else (requireActivity() as BaseActivity<*>).hideProgress()
        }

        viewModel.getTitleTxt().observe(viewLifecycleOwner) {
            binding.subsTitle.text = it
        }

        viewModel.getText1Txt().observe(viewLifecycleOwner) {
            binding.subsText.text = it
        }

        viewModel.getText2Txt().observe(viewLifecycleOwner) {
            binding.subsText2.text = it
        }

        viewModel.getSignInBtnTxt().observe(viewLifecycleOwner) {
            binding.subsBtnSignIn.text = it
        }

        binding.subsBtnSignIn.setOnClickListener {
            (requireActivity() as PayNavManager).goToSignIn()
        }

        // The sign-in button and the second text are always shown or hidden together.
        viewModel.getShowSingIn().observe(viewLifecycleOwner) { show ->
            if (show) {
                binding.subsBtnSignIn.visibility = View.VISIBLE
                binding.subsText2.visibility = View.VISIBLE
            } else {
                binding.subsBtnSignIn.visibility = View.GONE
                binding.subsText2.visibility = View.GONE
            }
        }

        // The let skips null values, so only a non-null resource leads to goToUpiFragment.
        viewModel.getGoToUpiScreen().observe(viewLifecycleOwner) { intRes ->
            intRes?.let {
                viewModel.resetGoToUpiScreen()
                (requireActivity() as PayNavManager).goToUpiFragment(intRes)
            }
        }

        viewModel.getGoToLoginScreen().observe(viewLifecycleOwner) {
            // Compared with true because the observed value may be null.
            if (it == true) {
                viewModel.resetGoToLoginScreen()
                (requireActivity() as PayNavManager).goToSignIn()
            }
        }

        // getSubscribeBtnTxt builds a new LiveData per call, so one instance is kept to drop the
        // previous observer.
        val subscribeBtnTxt = viewModel.getSubscribeBtnTxt()
        viewModel.getProducts().observe(viewLifecycleOwner) { products ->
            if (!products.isNullOrEmpty()) {
                // A new non-empty product list drops the earlier text observer, so each
                // button-text emission builds the card row only for the latest products.
                subscribeBtnTxt.removeObservers(viewLifecycleOwner)
                subscribeBtnTxt.observe(viewLifecycleOwner) { btnTxt ->
                    with(binding.rvSubscribeCards) {
                        setHasFixedSize(true)
                        // A fresh layout manager and adapter replace the old ones on each
                        // emission, so a new product list or a new button label rebuilds the whole
                        // card row.
                        val lm = DetailLayoutManager(requireContext()).apply {
                            orientation = LinearLayoutManager.HORIZONTAL
                        }
                        layoutManager = lm
                        adapter =
                            SubscriptionAdapter(
                                products.filterNotNull(),
                                onProductClick = { product ->
                                    product?.let { viewModel.onProductClick(it) }
                                }, btnTxt
                            )

                        binding.rvSubscribeCards.requestFocus()

                        // This runs only after the adapter is set, so a stored product id leads
                        // straight into onProductClick for its match.
                        if (viewModel.selectedProductId.isNullOrEmpty().not()) {
                            startPayment(products)
                        }
                    }
                }
            }
        }

        viewModel.getShowSuccessScreen().observe(viewLifecycleOwner) { show ->
            if (show) {
                // When getAmazonDevice holds true, a toast is shown and the flag is reset before
                // going home; otherwise the reset comes after showSuccessFragment.
                if (viewModel.getAmazonDevice().value == true) {
                    Toast.makeText(requireContext(), "NAV HOME", Toast.LENGTH_SHORT).show()
                    viewModel.resetShowSuccessScreen()
                    (requireActivity() as PayNavManager).goToHome()
                } else {
                    (requireActivity() as PayNavManager).showSuccessFragment()
                    viewModel.resetShowSuccessScreen()
                }
            }
        }

        viewModel.getShowFailScreen().observe(viewLifecycleOwner) { show ->
            if (show) {
                (requireActivity() as PayNavManager).showFailFragment()
                // A stored true is consumed after one navigation.
                viewModel.showFailScreen(false)
            }
        }

        // Collection begins once the view is resumed, stops when its lifecycle falls below
        // STARTED, and restarts when it returns; only true opens UserDialog.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.getShowCancelledUserPop()
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collectLatest {
                    when(it) {
                        true -> {
                            UserDialog()
                                .show(childFragmentManager, UserDialog::class.java.name)
                        }
                        else -> {

                        }
                    }
                }
        }
    }

    /**
     * The comparison is case-sensitive because ignoreCase is false.
     */
    private fun startPayment(products: List<EvergenProductsResponse.GetProductsResponseMessage.ProductsResponseMessage?>) {
        products.forEach { product ->
            if (product != null && product.productID.equals(viewModel.selectedProductId, false)) {
                viewModel.onProductClick(product)
                // Clearing the id after the first match keeps later adapter rebuilds from starting
                // the payment again.
                viewModel.selectedProductId = null
            }
        }
    }
}
