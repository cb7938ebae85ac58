/*
 * Shows a four-slot parental PIN pad and forwards digit presses, backspace and submit to a
 * ParentPinViewModel, then mirrors that view model's LiveData and flows back into the view. Inside
 * one launchWhenCreated block it sets localized texts, adjusts sizes for the "te" and "ta" viewing
 * languages, wires the keypad and observes the masked digits, loading, errors, validation result
 * and button focus. A separate launchWhenResumed coroutine collects API error codes. The host
 * activity must implement ErrorFragmentManager, IParentDialogInteraction and
 * IErrorResponseFragment, because it is cast to each of them.
 */
package tv.garrorel.app.presentation.parent

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.collectLatest
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.FragmentParentPinBinding
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.error.ErrorFragmentManager
import tv.garrorel.app.presentation.error.IErrorResponseFragment
import tv.garrorel.app.presentation.utils.extensions.collectLatestLifecycleFlow

class ParentPinFragment : BaseFragment<FragmentParentPinBinding>(FragmentParentPinBinding::inflate) {

    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so the entered PIN state
     * outlives this fragment's view and is shared with other fragments of that activity.
     */
    private val viewModel: ParentPinViewModel by sharedViewModel()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {

            binding.apply {
                pinTitle.text = viewModel.getLocalizedText("global.hey")
                pinText.text = viewModel.getLocalizedText("verify_parental_pin_desc")
                pinError.text = viewModel.getLocalizedText("api.error.eV2469")
                pinButton.text = viewModel.getLocalizedText("submit_and_watch")

                // Some languages need a wider PIN container and button
                when (viewModel.getViewingLanguage()) {
                    "te" -> {
                        // Adds a pixel offset to whatever width the layout already gave the
                        // container.
                        frameLayout11.layoutParams.width += 60
                    }
                    "ta" -> {
                        frameLayout11.layoutParams.apply {
                            width += 300
                            height += 20
                        }
                        // Cloning from root first means applyTo changes only the button's end
                        // anchor and width, and keeps every other constraint in the layout.
                        ConstraintSet().apply {
                            clone(root)
                            clear(R.id.pin_button, ConstraintSet.END)
                            constrainWidth(R.id.pin_button, 540)
                            applyTo(root)
                        }
                        pinButton.layoutParams.height += 14
                        // Start-aligns the label so a long translation begins at the leading edge
                        // of the fixed 540 px button.
                        pinButton.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                    }
                }
            }


            binding.pinButton.setOnClickListener {
                viewModel.onButtonClick()
            }

            // Each direct Button child sends its own label to addText, so a key's value is
            // whatever text it shows.
            binding.keyboardNum.also { buttons ->
                buttons.root.children.forEach {
                    if (it is Button) {
                        it.setOnClickListener { view ->
                            viewModel.addText((view as Button).text)
                        }
                    }
                }

                // This is set after the loop, so if the backspace view is also a direct Button
                // child, this listener replaces the addText one.
                buttons.btnBackspace.setOnClickListener {
                    viewModel.deleteOneSymbol()
                }

            }
            // Gives the keypad initial focus so key navigation starts on the digits.
            binding.keyboardNum.root.requestFocus()

            // A slot shows an asterisk whenever its value is non-null, so the digit itself never
            // reaches the view. Clearing a slot means posting null.
            viewModel.simbol1Txt.observe(viewLifecycleOwner) {
                if (it != null) {
                    binding.pinNum1.text = "*"
                } else {
                    binding.pinNum1.text = ""
                }
            }
            viewModel.simbol2Txt.observe(viewLifecycleOwner) {
                if (it != null) {
                    binding.pinNum2.text = "*"
                } else {
                    binding.pinNum2.text = ""
                }
            }
            viewModel.simbol3Txt.observe(viewLifecycleOwner) {
                if (it != null) {
                    binding.pinNum3.text = "*"
                } else {
                    binding.pinNum3.text = ""
                }
            }
            viewModel.simbol4Txt.observe(viewLifecycleOwner) {
                if (it != null) {
                    binding.pinNum4.text = "*"
                } else {
                    binding.pinNum4.text = ""
                }
            }

            viewModel.loading.observe(viewLifecycleOwner) {
                if (it) {
                    showProgress()
                } else {
                    hideProgress()
                }
            }

            // Any non-null value opens the generic error screen. The value itself is not read.
            viewModel.error.observe(viewLifecycleOwner) {
                if (it != null) {
                    (requireActivity() as ErrorFragmentManager).showErrorFragment()
                }
            }
            viewModel.isValid.observe(viewLifecycleOwner) {
                // The reaction waits until the view is resumed. A null result matches the empty
                // else branch and does nothing.
                viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                    when (it) {
                        true -> {
                            // Success only closes the dialog when resourceDomainModel is set.
                            // Otherwise nothing happens.
                            viewModel.resourceDomainModel?.let {
                                (requireActivity() as IParentDialogInteraction).goBackFromDialog(it)
                            }
                        }
                        false -> {
                            // The text is set again here because pinEmptyError may have replaced
                            // it with the empty-PIN message.
                            binding.pinError.text = viewModel.getLocalizedText("api.error.eV2469")
                            binding.pinError.visibility = View.VISIBLE
                        }
                        else -> {}
                    }
                }
            }

            viewModel.buttonFocused.observe(viewLifecycleOwner) {
                // Only true moves focus. False or null leaves it where it is.
                if (it == true) binding.pinButton.requestFocus()
            }
           }

            // This runs outside the launchWhenCreated block. Each emission rewrites the text and
            // sets visibility, so false hides the error line even when it is showing the
            // invalid-PIN message.
            collectLatestLifecycleFlow(viewModel.pinEmptyError) { isVisible ->
                binding.pinError.text = viewModel.getLocalizedText("global.error_empty_parental_pin")
                binding.pinError.isVisible = isVisible
            }

        // Uses the fragment's own lifecycle rather than the view's. Code "eV2124" clears the
        // session, and any other code becomes the key "api.error.<code>" for the error screen.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.apiErrorCode
                .flowWithLifecycle(lifecycle)
                .collectLatest {
                    if (it == "eV2124") {
                        (requireActivity() as IErrorResponseFragment).cleanSession()
                    } else {
                        (requireActivity() as IErrorResponseFragment).showErrorRespFragment("api.error.$it")
                    }
                }
        }
    }
}
