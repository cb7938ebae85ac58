/*
 * Hosts the settings tab as MainActivity does. settingsTab signs in the subscriber, hands the
 * account profile to the host's SettingViewModel and observes its logout request, then adds
 * SettingFragment. Clicking a menu row on the tab swaps a child screen into
 * setting_fragmentContainerView, and shown reads that child's binding after settle. One test walks
 * the account, autoplay, device and preferences screens; the other goes from the logout row
 * through the dialog to the cleared token.
 */
package tv.garrorel.app.presentation.setting

import android.view.View
import android.widget.Button
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import tv.garrorel.app.R
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.databinding.FragmentAutoplayBinding
import tv.garrorel.app.databinding.FragmentDeviceSettingBinding
import tv.garrorel.app.databinding.FragmentMyAccountBinding
import tv.garrorel.app.databinding.FragmentPreferenceSettingBinding
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetEvergenAccountProfileUseCase
import tv.garrorel.app.domain.usecase.HasEvergenAccessTokenUseCase
import tv.garrorel.app.presentation.TvUserTest
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.setting.items.fragments.LogoutDialogFragment

/** The settings tab and logout, with the settings tab hosted as MainActivity hosts it. */
class SettingsTest : TvUserTest() {

    /**
     * The view model gets the profile and the observer before the tab is added.
     */
    private fun settingsTab(): Pair<Host, SettingFragment> {
        bootstrap()
        signIn("subscriber")
        val host = Robolectric.buildActivity(Host::class.java).setup().get().apply { setTheme(R.style.AppTheme) }
        val vm = host.getViewModel<SettingViewModel>()
        // MainActivity hands the signed-in account to the tab and shows the logout dialog it asks for.
        vm.accountProfileInfo(runBlocking { (get<GetEvergenAccountProfileUseCase>().execute(true).toList().last() as NetworkResult.Success).data })
        vm.showLogoutDialog.observe(host) { if (it) LogoutDialogFragment().show(host.supportFragmentManager, "logout") }
        val tab = SettingFragment()
        host.add(tab)
        return host to tab
    }

    /**
     * B is only what the caller names; the cast to BaseFragment<B> is erased, so a wrong B fails
     * with ClassCastException where the binding is used, not here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <B : androidx.viewbinding.ViewBinding> SettingFragment.shown() =
        (childFragmentManager.findFragmentById(R.id.setting_fragmentContainerView) as BaseFragment<B>).binding

    @Test
    fun accountAutoplayAndDeviceScreens() {
        val (host, tab) = settingsTab()
        // The account screen is the child shown before any menu row is clicked.
        until { tab.shown<FragmentMyAccountBinding>().tvAccountNo.text.isNotEmpty() }
        val account = tab.shown<FragmentMyAccountBinding>()
        assertTrue(account.tvAccountEmail.text.contains("@"))
        until { account.subscriptionStatus.text.isNotEmpty() }
        // The subscriber's status is not the lite-access text.
        assertFalse(account.subscriptionStatus.text.toString() == host.getString(R.string.lite_access))

        // settle lets the child fragment transaction run; without it shown() would still return
        // the previous screen.
        tab.binding.llAutoPlay.performClick(); settle()
        val autoplay = tab.shown<FragmentAutoplayBinding>()
        until { autoplay.tvAutoplayStatus.text.isNotEmpty() }
        autoplay.toggleAutoPlay.isChecked = !autoplay.toggleAutoPlay.isChecked
        // Flipping the switch writes the "auto_play" preference at once, and the status text
        // follows the new value.
        assertEquals(autoplay.toggleAutoPlay.isChecked, get<ISystemPreferences>().getBoolean("auto_play"))
        assertEquals(host.getString(if (autoplay.toggleAutoPlay.isChecked) R.string.autoplay_on else R.string.autoplay_off),
            autoplay.tvAutoplayStatus.text.toString())

        tab.binding.settingMenuDevice.performClick(); settle()
        val device = tab.shown<FragmentDeviceSettingBinding>()
        until { device.settingDeviceTitle.text.isNotEmpty() }

        // The account has chosen no leagues at the stand-in user-settings service.
        tab.binding.llPreferences.performClick(); settle()
        val leagues = tab.shown<FragmentPreferenceSettingBinding>()
        until { leagues.leageListContainer.visibility == View.GONE }
        assertEquals(View.VISIBLE, leagues.emptyPreferenceView.visibility)
        // An empty league list shows the empty view and asks the host for nothing.
        assertTrue(host.asked.isEmpty())
    }

    @Test
    fun logoutClearsTheTokensAndAsksTheHostToLeave() {
        val (host, tab) = settingsTab()
        tab.binding.settingMenuLogout.performClick()
        // The click raises showLogoutDialog and the observer in settingsTab shows the dialog under
        // the "logout" tag.
        until { host.supportFragmentManager.findFragmentByTag("logout") != null }
        val dialog = host.supportFragmentManager.findFragmentByTag("logout") as LogoutDialogFragment
        // Lets the dialog build its view before button_yes is looked up.
        settle()
        dialog.dialog!!.findViewById<Button>(R.id.button_yes)!!.performClick()
        until { "logout" in host.asked }
        // Confirming both tells the host "logout" and removes the access token.
        assertFalse(runBlocking { get<HasEvergenAccessTokenUseCase>().execute().first() })
    }
}
