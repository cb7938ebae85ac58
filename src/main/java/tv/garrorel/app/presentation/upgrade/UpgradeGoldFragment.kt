/*
 * Shows an upgrade screen by copying text from the view model's LiveData into the bound views.
 * Each observer is tied to the view lifecycle, so updates stop once the view is destroyed. A
 * boolean from the view model can shift the title's start margin. One text has set phrases
 * recolored before display, and the OK button asks the host activity to close.
 */
package tv.garrorel.app.presentation.upgrade

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.FragmentUpgradeGoldBinding
import tv.garrorel.app.presentation.base.BaseFragment

class UpgradeGoldFragment : BaseFragment<FragmentUpgradeGoldBinding>(FragmentUpgradeGoldBinding::inflate) {
    private val viewModel: UpgradeGoldViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.updgradeTitle.observe(viewLifecycleOwner) { updgradeTitle ->
            binding.paymentUpgradeTitle.text = updgradeTitle
        }

        viewModel.updgradeText.observe(viewLifecycleOwner) {
            binding.paymentUpgradeText.text = it
        }

        viewModel.updgradeTitle2.observe(viewLifecycleOwner) {
            binding.paymentUpgradeTitle2.text = it
        }
        // A true value clones the root's current constraints, sets the title's start margin to 200
        // pixels and reapplies them. A false value leaves the layout untouched. The binding's root
        // must be a ConstraintLayout for the clone to work.
        viewModel.getChangeLayoutConstraints().observe(viewLifecycleOwner) {
            if (it) {
                val constraintSet = ConstraintSet()
                constraintSet.clone(binding.root)
                constraintSet.setMargin(R.id.payment_upgrade_title, ConstraintSet.START, 200)
                constraintSet.applyTo(binding.root)
            }
        }

        // Highlights the app name and web address in the theme color
        viewModel.updgradeText2.observe(viewLifecycleOwner) {
            var spannable: Spannable = SpannableString(it)

            if (spannable.contains("our mobile app")) {
                var s = spannable.indexOf("our mobile app")
                // 14 is the length of "our mobile app", so the span covers exactly that phrase;
                // only its first occurrence is colored.
                var e = s + 14
                spannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.base_theme_color)),
                    s,
                    e,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            if (spannable.contains("tvapp.example")) {
                var s = spannable.indexOf("tvapp.example")
                // 13 is the length of "tvapp.example"; as above, only the first match gets the
                // span.
                var e = s + 13
                spannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.base_theme_color)),
                    s,
                    e,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }


            binding.paymentUpgradeText2.text = spannable
        }
        viewModel.updgradeTitle3.observe(viewLifecycleOwner) {
            binding.paymentUpgradeTitle3.text = it
        }
        viewModel.updgradeBtnText.observe(viewLifecycleOwner) {
            binding.okBtn.text = it
        }

        // The cast requires the host activity to be an UpgradeActivity.
        binding.okBtn.setOnClickListener {
            (requireActivity() as UpgradeActivity).closeActivity()
        }
        // Gives the OK button focus when the view is created.
        binding.okBtn.requestFocus()

    }
}
