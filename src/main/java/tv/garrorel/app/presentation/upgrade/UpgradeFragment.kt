/*
 * Binds the standard upgrade screen to the LiveData of UpgradeViewModel. Each text stream is
 * copied into its view, a boolean stream may widen the title's start margin, and one text has two
 * fixed phrases coloured with the theme colour. Observers use viewLifecycleOwner, so they stop
 * when the view is destroyed. The OK button casts the host to UpgradeActivity, so this fragment
 * can only be hosted there without a ClassCastException.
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
import tv.garrorel.app.databinding.FragmentUpgradeBinding
import tv.garrorel.app.presentation.base.BaseFragment

class UpgradeFragment : BaseFragment<FragmentUpgradeBinding>(FragmentUpgradeBinding::inflate) {

    private val viewModel: UpgradeViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.updgradeTitle.observe(viewLifecycleOwner) {
            binding.paymentUpgradeTitle.text = it
        }
        viewModel.updgradeText.observe(viewLifecycleOwner) {
            binding.paymentUpgradeText.text = it
        }
        viewModel.updgradeTitle2.observe(viewLifecycleOwner) {
            binding.paymentUpgradeTitle2.text = it
        }
        // Only true changes the layout; a later false does not undo a margin already applied.
        viewModel.getChangeLayoutConstraints().observe(viewLifecycleOwner) {
            if (it) {
                val newConstraint = ConstraintSet()
                newConstraint.clone(binding.root)
                // ConstraintSet margins are in pixels, so 200 px takes up a different visual width
                // on each screen density.
                newConstraint.setMargin(R.id.payment_upgrade_title, ConstraintSet.START, 200)
                newConstraint.applyTo(binding.root)
            }
        }
        viewModel.updgradeText2.observe(viewLifecycleOwner) {
            // Wrapping the text in a SpannableString lets colour spans be attached before it
            // reaches the view.
            val text: Spannable = SpannableString(it)
            if (text.contains("aha mobile app")) {
                // indexOf gives only the first match, so repeats of the phrase stay uncoloured;
                // for example, a 14-character phrase at index 10 is coloured from 10 up to 24, end
                // exclusive.
                val spanStart = text.indexOf("aha mobile app")
                val spanEnd = spanStart + "aha mobile app".length
                text.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.base_theme_color
                        )
                    ), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            if (text.contains("www.aha.video")) {
                val spanStart = text.indexOf("www.aha.video")
                val spanEnd = spanStart + "www.aha.video".length
                text.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.base_theme_color
                        )
                    ), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            binding.paymentUpgradeText2.text = text
        }
        viewModel.updgradeBtnText.observe(viewLifecycleOwner) {
            binding.okBtn.text = it
        }

        binding.okBtn.setOnClickListener {
            (requireActivity() as UpgradeActivity).closeActivity()
        }
        // Gives the OK button initial focus, so key input reaches it without any navigation first.
        binding.okBtn.requestFocus()
    }

}
