/*
 * Lets the user edit or add a profile name by typing on an in-layout button keyboard, then save
 * it. The fragment reads from an activity-scoped SettingViewModel and its own EditUserViewModel.
 * The profile handed over through the shared model is copied into the local model, shown on
 * screen, and sent back when a language change is requested. After a save, the profile-updated
 * result decides whether to go back, pop the back stack or restart MainActivity. API error codes
 * are sent to the host activity, which must implement IErrorResponseFragment.
 */
package tv.garrorel.app.presentation.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.view.children
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.collectLatest
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.FragmentEditUserBinding
import tv.garrorel.app.presentation.MainActivity
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.error.IErrorResponseFragment

class EditUserFragment : BaseFragment<FragmentEditUserBinding>(FragmentEditUserBinding::inflate) {
    /**
     * Whether letter keys currently show upper case; reset to false each time initKeyboard runs.
     */
    private var isCaps = false
    /**
     * Scoped to the activity, so the settings screens that open this fragment see the same
     * instance.
     */
    private val settingViewModel by sharedViewModel<SettingViewModel>()
    internal val viewModel by viewModel<EditUserViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Takes the profile the settings screen handed over, then clears it to null; the null
        // check stops that clearing from being handled again.
        settingViewModel.selectedProfileForEdit.observe(this.viewLifecycleOwner, {
            it?.let {
                viewModel.setProfileForEdit(it)
                settingViewModel.setProfileForEdit(null)
            }
        })
        // A value of true means a new profile is being created, so the view model enters add mode
        // and the title changes; any other value, null included, keeps the edit title.
        settingViewModel.addProfileAction.observe(viewLifecycleOwner, {
            viewLifecycleOwner.lifecycleScope.launchWhenCreated {
                if (it != true)
                    binding.settingEditTitle.text = viewModel.getLocalizedText("editProfile")
                else {
                    viewModel.setAddProfileMode(it)
                    binding.settingEditTitle.text =
                        viewModel.getLocalizedText("profile.add_profile")
                }
            }
        })
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            initKeyboard()
            binding.apply {
                settingEditTitle2.text = viewModel.getLocalizedText("profileName")
                settingEditContent.text = viewModel.getLocalizedText("contentLanguage")
                settingEditDisplay.text = viewModel.getLocalizedText("display.language")
                settingEditContentBtn.text = viewModel.getLocalizedText("change")
                settingEditDisplayBtn.text = viewModel.getLocalizedText("change")
                settingEditSaveBtn.text = viewModel.getLocalizedText("save")
                settingEditSaveBtn.isEnabled = true
                profileError.text = viewModel.getLocalizedText("profileValidationError")

                // An empty firstName on the profile falls back to the name stored with
                // setFirstName, so a name typed before a language change is shown again on return.
                viewModel.getSelectedProfileForEdit().observe(viewLifecycleOwner, {
                    it?.let {
                        settingEditContentTxt.text = it.contentLanguage
                        settingEditDisplayTxt.text = it.language
                        settingEditNameTxt.text = if (!it.firstName.isNullOrEmpty()) {
                            it.firstName
                        } else {
                            viewModel.firstName.value
                        }
                    }
                })
                // A name that is empty or only spaces, such as "   ", shows the validation error
                // and saves nothing. Otherwise the button is disabled before the save so repeated
                // clicks send only one request.
                settingEditSaveBtn.setOnClickListener {
                    if (binding.settingEditNameTxt.text.isNullOrEmpty() || binding.settingEditNameTxt.text.isBlank()) {
                        binding.profileError.visibility = View.VISIBLE
                        return@setOnClickListener
                    }
                    binding.settingEditSaveBtn.isEnabled = false
                    viewModel.onSaveBtnClick(binding.settingEditNameTxt.text.toString())
                }

                // Stores the typed name before the profile goes back to the shared model, because
                // the local screen values are lost while the language screen is open.
                settingEditContentBtn.setOnClickListener {
                    viewModel.setFirstName(binding.settingEditNameTxt.text.toString())
                    viewModel.getSelectedProfileForEdit().value?.let {
                        settingViewModel.setProfileForEdit(it)
                    }
                }
                settingEditDisplayBtn.setOnClickListener {
                    viewModel.getSelectedProfileForEdit().value?.let {
                        viewModel.setFirstName(binding.settingEditNameTxt.text.toString())
                        settingViewModel.setProfileForEdit(it)
                    }
                }
                // Add mode always goes back. In edit mode, true pops this fragment and false
                // restarts the app at MainActivity.
                viewModel.getProfileUpdated().observe(viewLifecycleOwner, {
                    it?.let {
                        if (settingViewModel.addProfileAction.value == true) {
                            requireActivity().onBackPressed()
                        } else if (it) {
                            requireActivity().supportFragmentManager.popBackStack()
                        } else {
                            navigateToMain()
                        }
                    }
                })
                viewModel.error.observe(viewLifecycleOwner, {
                    it?.let {
                        settingViewModel.setError(it)
                    }
                })
                // Starts focus on the first keyboard key, since input comes only from these
                // buttons.
                keyboard.btnKeyboardFirst.requestFocus()
                // flowWithLifecycle stops collection while the view is below STARTED;
                // collectLatest drops handling of an older code when a newer one arrives.
                viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                    viewModel.apiErrorCode
                        .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                        .collectLatest { errorCode ->
                            if (errorCode == "eV2124") {
                                (requireActivity() as IErrorResponseFragment).cleanSession()
                            } else {
                                (requireActivity() as IErrorResponseFragment).showErrorRespFragment("api.error.$errorCode")
                            }
                        }
                }
            }
        }
    }

    /**
     * Each key appends its current label, so the shift state decides the case. For example, "a"
     * becomes "A" when caps are on.
     */
    private fun initKeyboard() {
        isCaps = false
        val onKeyClickListener = View.OnClickListener {
            binding.settingEditNameTxt.text =
                "${binding.settingEditNameTxt.text}${(it as Button).text}"
            binding.profileError.visibility = View.INVISIBLE
        }
        binding.keyboard.apply {
            btnClearAll.setOnClickListener {
                binding.settingEditNameTxt.text = ""
            }
            // Removes the last character, so "abc" becomes "ab"; empty text is left unchanged.
            btnBackspace.setOnClickListener {
                val text = binding.settingEditNameTxt.text.toString()
                if (text.isNotEmpty()) {
                    binding.settingEditNameTxt.text = text.substring(0, text.length - 1)
                }
            }
            btnSpace.setOnClickListener {
                binding.settingEditNameTxt.text = "${binding.settingEditNameTxt.text}${" "}"
            }
            // Changes the labels of every direct Button child except those tagged "notCapitalize",
            // so the next key press appends the new case.
            btnShift.setOnClickListener {
                isCaps = !isCaps
                root.children.forEach { child ->
                    if (child is Button && child.tag != "notCapitalize") {
                        if (isCaps) {
                            child.text = child.text.toString().uppercase()
                        } else {
                            child.text = child.text.toString().lowercase()
                        }
                    }
                }

            }
        }
        // Clear-all is skipped here so it keeps its own listener that empties the name.
        binding.keyboard.root.children.forEach { child ->
            if (child is Button) {
                if (child.id == R.id.btn_clear_all) {
                    //skip
                } else {
                    child.setOnClickListener(onKeyClickListener)
                }
            }
        }
    }

    /**
     * Opens MainActivity in a new task and finishes the current activity, so this screen cannot be
     * returned to with back.
     */
    private fun navigateToMain() {
        startActivity(Intent(requireContext(), MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
        requireActivity().finish()
    }
}
