/*
 * Runs the settings screen: a menu of rows (My Account, Preferences, Device, Autoplay, Logout)
 * beside a panel container whose child fragment is swapped when a row is clicked. Each swap first
 * whitens every icon through deselectAll, then tints the chosen row's icon with the theme color
 * and records the row in clickId. The focus listeners read clickId so the selected icon keeps its
 * tint after focus moves away. lastFocusItem and previousfocus carry D-pad state between the key
 * listener, the navigation menu and view recreation. View-model streams drive error screens,
 * logout and blocking of right navigation.
 */
package tv.garrorel.app.presentation.setting

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.collectLatest
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.FragmentSettingBinding
import tv.garrorel.app.presentation.INavSetting
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.error.ErrorFragmentManager
import tv.garrorel.app.presentation.error.IErrorResponseFragment
import tv.garrorel.app.presentation.menu.NavigationMenuCallback
import tv.garrorel.app.presentation.setting.items.DeviceSettingFragment
import tv.garrorel.app.presentation.setting.items.PreferenceSettingFragment
import tv.garrorel.app.presentation.setting.items.fragments.AutoplayFragment
import tv.garrorel.app.presentation.setting.items.fragments.MyAccountFragment
import tv.garrorel.app.presentation.utils.clevertap.IClevertap

class SettingFragment : BaseFragment<FragmentSettingBinding>(FragmentSettingBinding::inflate) {

    /**
     * Id of the row whose panel is shown. Focus-loss listeners compare against it to decide
     * between theme color and white.
     */
    var clickId: Int = 0
    /**
     * Row that held focus when a left key-down opened the navigation menu. It is re-resolved in
     * onViewCreated and consumed by a right key-up on the autoplay row.
     */
    var lastFocusItem: View? = null
    /**
     * View to refocus on a left key-up. It is set only by a right key-down on the autoplay row
     * while lastFocusItem is null, and cleared whenever another panel opens or the navigation menu
     * is toggled.
     */
    var previousfocus: View? = null

    /**
     * Koin's sharedViewModel scopes this to the activity, so the same instance is seen by other
     * fragments of that activity.
     */
    private val viewModel: SettingViewModel by sharedViewModel()
    private val clevertap: IClevertap by inject()

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.appVersion.text = "1.0.35 (100035)"
        // observing error
        viewModel.error.observe(viewLifecycleOwner) {
            if (it != null) {
                (requireActivity() as ErrorFragmentManager).showErrorFragment()
            }
        }
        // Read once from the current value and not observed. Only an explicit false
        // subscriptionStatus hides Preferences; a null profile or null status leaves the row
        // visible.
        val accountProfile = viewModel.accountProfile.value
        if (accountProfile != null) {
            if (accountProfile.subscriptionStatus == false) {
                binding.llPreferences.visibility = View.GONE
            }
        }
        // collectLatest drops handling of an older value when a newer one arrives; only true
        // triggers the activity's logout.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.logOut
                .flowWithLifecycle(lifecycle)
                .collectLatest { isLogout ->
                    if (isLogout) {
                        (requireActivity() as INavSetting).logout()
                    }
                }
        }

        // With an empty container, currentOpenFragment is null, so this tints My Account and opens
        // its panel.
        highlightMyAccount()

        binding.llMyAccount.setOnClickListener {
            highlightMyAccount()
        }

        binding.llAutoPlay.setOnClickListener {
            // Clicking the row whose fragment already fills the container does nothing. Unlike the
            // other rows, this one leaves previousfocus as it is.
            if (currentOpenFragment !is AutoplayFragment) {
                deselectAll()
                with(binding.imvAutoPlay) {
                    drawable.colorFilter = BlendModeColorFilterCompat
                        .createBlendModeColorFilterCompat(
                            ContextCompat.getColor(requireContext(), R.color.base_theme_color),
                            BlendModeCompat.SRC_ATOP
                        )
                }

                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.setting_fragmentContainerView,
                        AutoplayFragment()
                    ).commit()
                clickId = binding.llAutoPlay.id
            }
        }
        binding.settingMenuDevice.setOnClickListener {
            if (currentOpenFragment !is DeviceSettingFragment) {
                deselectAll()
                with(binding.settingMenuDeviceImg) {
                    drawable.colorFilter = BlendModeColorFilterCompat
                        .createBlendModeColorFilterCompat(
                            ContextCompat.getColor(requireContext(), R.color.base_theme_color),
                            BlendModeCompat.SRC_ATOP
                        )
                }
                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.setting_fragmentContainerView,
                        DeviceSettingFragment()
                    ).commit()
                clickId = binding.settingMenuDevice.id
                previousfocus = null
            }
        }
        binding.llPreferences.setOnClickListener {
            if (currentOpenFragment !is PreferenceSettingFragment) {
                deselectAll()
                with(binding.imvPreferences) {
                    drawable.colorFilter = BlendModeColorFilterCompat
                        .createBlendModeColorFilterCompat(
                            ContextCompat.getColor(requireContext(), R.color.base_theme_color),
                            BlendModeCompat.SRC_ATOP
                        )
                }
                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.setting_fragmentContainerView,
                        PreferenceSettingFragment()
                    ).commit()
                clickId = binding.llPreferences.id
                previousfocus = null
            }
        }
        // Only asks the view model for the dialog; the logout itself arrives later through the
        // logOut flow.
        binding.settingMenuLogout.setOnClickListener {
            viewModel.showLogoutDialog()
            previousfocus = null
        }

        // Puts a fresh MyAccountFragment in the panel whatever the container held, so the screen
        // starts on My Account.
        childFragmentManager.beginTransaction()
            .replace(R.id.setting_fragmentContainerView, MyAccountFragment()).commit()

        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            // The one code compared here cleans the session. Any other code becomes a resource
            // key, e.g. "123" gives "api.error.123".
            viewModel.apiErrorCode
                .flowWithLifecycle(lifecycle)
                .collectLatest { errorCode ->
                    if (errorCode == "eV2124") {
                        (requireActivity() as IErrorResponseFragment).cleanSession()
                    } else {
                        (requireActivity() as IErrorResponseFragment).showErrorRespFragment("api.error.$errorCode")
                    }
                }
        }

        val logoutFromApp = viewModel.logoutFromApp
        // Only true acts: it locks right navigation on the autoplay row. false values change
        // nothing.
        logoutFromApp.observe(viewLifecycleOwner, Observer {
            if (it) {
                isRightFocusAllowed(false)
            }
        })
        clevertap.onPageView("", "settingScreen")

        // Key listeners go on before focus listeners and before the initial requestFocus, so the
        // first focus change already tints correctly.
        setMenuKeyListener()
        focusChangeManage()
        // The field outlives the view, so the old View is stale; it is looked up again by id in
        // the new hierarchy. If findViewById finds nothing, nothing gets focus.
        if (lastFocusItem != null) {
            lastFocusItem = binding.root.findViewById(lastFocusItem!!.id)
            lastFocusItem?.requestFocus()
        } else {
            binding.llMyAccount.requestFocus()
        }
        // My Account is always marked as the selected row at the end of setup, even when another
        // row was refocused.
        clickId = binding.llMyAccount.id
    }

    /**
     * Skips the work when My Account is already shown, so repeated clicks don't recreate its
     * panel.
     */
    private fun highlightMyAccount() {
        if (currentOpenFragment !is MyAccountFragment) {
            deselectAll()
            with(binding.imvMyAccount) {
                drawable.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        ContextCompat.getColor(requireContext(), R.color.base_theme_color),
                        BlendModeCompat.SRC_ATOP
                    )
            }
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.setting_fragmentContainerView,
                    MyAccountFragment()
                )
                .commit()

            clickId = binding.llMyAccount.id
            previousfocus = null
        }
    }

    /**
     * Fragment currently in the panel container, or null when it is empty. The click handlers
     * compare its class to skip redundant swaps.
     */
    private val currentOpenFragment: Fragment?
        get() = childFragmentManager.findFragmentById(R.id.setting_fragmentContainerView)

    /**
     * Resets the four selectable icons to white; the logout icon is not touched here because it
     * never becomes the selected row.
     */
    private fun deselectAll() {
        with(binding.imvMyAccount) {
            drawable.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    ContextCompat.getColor(requireContext(), R.color.white),
                    BlendModeCompat.SRC_ATOP
                )
        }
        with(binding.settingMenuDeviceImg) {
            drawable.colorFilter = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(
                    ContextCompat.getColor(requireContext(), R.color.white),
                    BlendModeCompat.SRC_ATOP
                )
        }
        with(binding.imvAutoPlay) {
            drawable.colorFilter = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(
                    ContextCompat.getColor(requireContext(), R.color.white),
                    BlendModeCompat.SRC_ATOP
                )
        }
        with(binding.imvPreferences) {
            drawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextCompat.getColor(requireContext(), R.color.white),
                BlendModeCompat.SRC_ATOP
            )
        }
    }

    /**
     * Replaces the key listener that setMenuKeyListener put on llAutoPlay. With false, every right
     * key-down and key-up is consumed; with true, nothing is consumed. Either way, the left, up
     * and down handling from setMenuKeyListener no longer runs on that row.
     */
    private fun isRightFocusAllowed(isAllowed: Boolean) {
        val views = listOf<View>(
            binding.llAutoPlay
        )
        for (menu in views) {
            menu.setOnKeyListener { v, keyCode, event ->
                return@setOnKeyListener if (isAllowed) {
                    false
                } else {
                    (event.action == KeyEvent.ACTION_UP || event.action == KeyEvent.ACTION_DOWN) && event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                }
            }
        }
    }

    /**
     * A row gaining focus is tinted with the theme color. On losing focus it stays tinted only if
     * clickId names it, otherwise it turns white. Logout has no selected state, so it always turns
     * white.
     */
    private fun focusChangeManage() {

        binding.llMyAccount.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            with(binding.imvMyAccount) {
                drawable.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        if (hasFocus) {
                            ContextCompat.getColor(requireContext(), R.color.base_theme_color)
                        } else {
                            if (clickId == binding.llMyAccount.id) {
                                ContextCompat.getColor(requireContext(), R.color.base_theme_color)
                            } else {
                                ContextCompat.getColor(requireContext(), R.color.white)
                            }
                        },
                        BlendModeCompat.SRC_ATOP
                    )
            }
        }

        binding.settingMenuDevice.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            with(binding.settingMenuDeviceImg) {
                drawable.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        if (hasFocus) {
                            ContextCompat.getColor(requireContext(), R.color.base_theme_color)
                        } else {
                            if (clickId == binding.settingMenuDevice.id) {
                                ContextCompat.getColor(requireContext(), R.color.base_theme_color)
                            } else {
                                ContextCompat.getColor(requireContext(), R.color.white)
                            }
                        },
                        BlendModeCompat.SRC_ATOP
                    )
            }
        }

        binding.llAutoPlay.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            with(binding.imvAutoPlay) {
                drawable.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        if (hasFocus) {
                            ContextCompat.getColor(requireContext(), R.color.base_theme_color)
                        } else {
                            if (clickId == binding.llAutoPlay.id) {
                                ContextCompat.getColor(requireContext(), R.color.base_theme_color)
                            } else {
                                ContextCompat.getColor(requireContext(), R.color.white)
                            }
                        },
                        BlendModeCompat.SRC_ATOP
                    )
            }
        }
        binding.settingMenuLogout.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            with(binding.settingMenuLogoutImg) {
                drawable.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        if (hasFocus) {
                            ContextCompat.getColor(requireContext(), R.color.base_theme_color)
                        } else {
                            ContextCompat.getColor(requireContext(), R.color.white)
                        },
                        BlendModeCompat.SRC_ATOP
                    )
            }
        }
    }

    /**
     * Routes D-pad keys for every menu row. Returning true consumes the event, while false lets
     * the framework move focus.
     */
    private fun setMenuKeyListener() {
        val views = listOf<View>(
            binding.llMyAccount,
            binding.llPreferences,
            binding.settingMenuDevice,
            binding.llAutoPlay,
            binding.settingMenuLogout
        )
        for (menu in views) {
            menu.setOnKeyListener { v, keyCode, event ->
                return@setOnKeyListener if (event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    previousfocus?.requestFocus()
                    true
                } else if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (v.id == R.id.ll_auto_play) {
                        if (lastFocusItem == null) {
                            previousfocus = v
                        }
                        val simpleName: String? =
                            childFragmentManager.findFragmentById(
                                R.id.setting_fragmentContainerView
                            )?.javaClass?.simpleName
                        return@setOnKeyListener simpleName != "AutoplayFragment"
                    } else {
                        true
                    }
                } else if (event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (v.id == R.id.ll_auto_play) {
                        if (lastFocusItem != null) {
                            lastFocusItem?.requestFocus()
                        }
                        lastFocusItem = null
                    }
                    true
                } else if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    binding.root.clearFocus()
                    (requireActivity() as NavigationMenuCallback).navMenuToggle(true)
                    lastFocusItem = v
                    previousfocus = null
                    false
                } else if (v.id == binding.llMyAccount.id && event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    true
                } else if (v.id == binding.settingMenuLogout.id && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    true
                } else {
                    false
                }
            }
        }
    }
}
