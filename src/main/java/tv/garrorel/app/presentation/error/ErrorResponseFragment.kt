/*
 * Shows an API error screen whose texts come from ErrorResponseViewModel. The fragment passes the
 * error code from its arguments to the view model, then collects three text flows into the views,
 * with each collection bound to viewLifecycleOwner.
 */
package tv.garrorel.app.presentation.error

import android.os.Bundle
import android.view.View
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.databinding.FragmentErrorPlayerBinding
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.extensions.collectLatestLifecycleFlow

/**
 * Argument key under which callers put the error code string.
 */
const val ERROR_CODE_RESPONSE = "tv.garrorel.app.presentation.error.ERROR_CODE_RESPONSE"

/**
 * API error screen: the localized message for the code in ERROR_CODE_RESPONSE, the code line and
 * an OK button that hands back to the host's IErrorResponseFragment.
 */
class ErrorResponseFragment : BaseFragment<FragmentErrorPlayerBinding>(FragmentErrorPlayerBinding::inflate) {

    private val viewModel: ErrorResponseViewModel by viewModel()
    private val clevertap: IClevertap by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        clevertap.onPageView(null, "error")
        // A missing arguments bundle or key yields an empty code rather than null.
        viewModel.setErrorCode(arguments?.getString(ERROR_CODE_RESPONSE).orEmpty())
        collectLatestLifecycleFlow(viewLifecycleOwner, viewModel.errorText) { setErrorText(it) }
        collectLatestLifecycleFlow(viewLifecycleOwner, viewModel.errorCodeText) { setErrorCode(it) }
        collectLatestLifecycleFlow(viewLifecycleOwner, viewModel.buttonText) { setErrorOkBtnText(it) }
        // The cast throws if the hosting activity does not implement IErrorResponseFragment.
        binding.errorOkBtn.setOnClickListener {
            (requireActivity() as IErrorResponseFragment).closeErrorRespFragment()
        }
        // Initial focus goes to OK, so the button is the active target right away.
        binding.errorOkBtn.requestFocus()
    }
}
