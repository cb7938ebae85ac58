/*
 * Fills title, text and button label from ErrorViewModel, records an error page view, and routes
 * the retry click through the view model, whose repeat signal calls the host.
 */
package tv.garrorel.app.presentation.error

import android.os.Bundle
import android.view.View
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.databinding.FragmentErrorBinding
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.utils.clevertap.IClevertap

/**
 * Offline / generic error screen; its retry button hands back to the host's ErrorFragmentManager.
 */
class ErrorFragment : BaseFragment<FragmentErrorBinding>(FragmentErrorBinding::inflate) {

    private val viewModel: ErrorViewModel by viewModel()
    private val clevertap: IClevertap by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        clevertap.onPageView(null, "error")
        viewModel.getErrorTitle().observe(viewLifecycleOwner) { binding.errorTitle.text = it }
        viewModel.getErrorText().observe(viewLifecycleOwner) { binding.errorText.text = it }
        viewModel.getErrorTextBtn().observe(viewLifecycleOwner) { binding.repeatBtn.text = it }
        // The click only tells the view model; the host is called from the observer below.
        binding.repeatBtn.setOnClickListener { viewModel.onRepeatBtnClick() }
        // Starts with focus on retry so the first key press acts on it.
        binding.repeatBtn.requestFocus()
        // Only true triggers the host; the cast throws if the host does not implement
        // ErrorFragmentManager.
        viewModel.getOnRepeatAction().observe(viewLifecycleOwner) { repeat ->
            if (repeat) (requireActivity() as ErrorFragmentManager).confirmActionErrorFragment()
        }
    }
}
