/*
 * Starts setting screens directly: SettingActivity through Robolectric, and single setting
 * fragments added to a themed Host activity. Most tests first sign in as the "subscriber" or
 * "basic" account and wait with until on each fragment's binding. Editing tests seed the host's
 * SettingViewModel before adding a fragment, then read the stored contacts back through
 * GetEvergenContactUseCase. NavHost and Host record what the fragments ask the activity for in
 * asked, which the tests compare against.
 */
package tv.garrorel.app.presentation.setting

import android.content.Intent
import android.view.View
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import tv.garrorel.app.R
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetEvergenContactUseCase
import tv.garrorel.app.presentation.INavigation
import tv.garrorel.app.presentation.TvUserTest
import tv.garrorel.app.presentation.setting.items.ParentSettingFragment
import tv.garrorel.app.presentation.setting.items.SubscriptionSettingFragment
import tv.garrorel.app.presentation.setting.items.UserSettingFragment

/** Setting screens nothing in this version starts, started directly, with what each shows. */
class OrphanSettingScreensTest : TvUserTest() {

    /**
     * Each call builds a new activity, so getViewModel on it gives a SettingViewModel separate
     * from other hosts' view models.
     */
    private fun host() = Robolectric.buildActivity(Host::class.java).setup().get().apply { setTheme(R.style.AppTheme) }

    @Test
    fun settingActivityOpensTheSettingsTab() {
        bootstrap()
        val screen = Robolectric.buildActivity(SettingActivity::class.java, Intent()).setup().get()
        // Lets the activity's fragment transaction run before the container is inspected.
        settle()
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.setting_container) is SettingFragment)
    }

    @Test
    fun userSubscriptionAndParentSettingsShowTheAccount() {
        bootstrap()
        signIn("subscriber")
        val host = host()
        val users = UserSettingFragment().also { host.add(it) }
        // The subscriber account lists exactly one user.
        until { users.binding.settingUserRv.adapter?.itemCount == 1 }

        val subscriptions = SubscriptionSettingFragment().also { host.add(it) }
        until { subscriptions.binding.settingSubscriptionTitle.text.isNotEmpty() }
        // The no-subscription text is hidden for the subscriber, so a subscription was found.
        until { subscriptions.binding.noSubscriptionTxt.visibility == View.GONE }

        val parent = ParentSettingFragment().also { host.add(it) }
        until { parent.binding.settingParentText1.text.isNotEmpty() }
    }

    @Test
    fun basicAccountSeesNoSubscriptionAndASubscribeButton() {
        bootstrap()
        signIn("basic")
        val subscriptions = SubscriptionSettingFragment().also { host().add(it) }
        until { subscriptions.binding.noSubscriptionTxt.visibility == View.VISIBLE }
        // For the basic account the subscribe button is shown together with the no-subscription
        // text.
        assertEquals(View.VISIBLE, subscriptions.binding.settingSubscriptionSubscribeBtn.visibility)
    }

    /**
     * Only navigateToSubscription records anything, so asked lists subscription requests alone;
     * the other navigation calls do nothing.
     */
    class NavHost : Host(), INavigation {
        override fun navigateToSubscription(selectedProductId: String?) { asked += "subscription" }
        override fun goToQrFragment(tag: String?) {}
        override fun goToDashBoard() {}
        override fun navigateToUpgrade(isGoldUpdate: Boolean) {}
    }

    @Test
    fun subscribeButtonOpensTheSubscriptionScreen() {
        bootstrap()
        signIn("basic")
        // NavHost is used so the button's navigation call reaches an activity that records it.
        val host = Robolectric.buildActivity(NavHost::class.java).setup().get().apply { setTheme(R.style.AppTheme) }
        val subscriptions = SubscriptionSettingFragment().also { host.add(it) }
        until { subscriptions.binding.settingSubscriptionSubscribeBtn.visibility == View.VISIBLE }
        subscriptions.binding.settingSubscriptionSubscribeBtn.performClick()
        // Exactly one entry: a single press asks for the subscription screen once.
        until { host.asked == listOf("subscription") }
    }

    @Test
    fun withoutASessionTheApiErrorScreenShows() {
        // No signIn here, so the fragment's request has no session.
        bootstrap()
        val host = host()
        SubscriptionSettingFragment().also { host.add(it) }
        // The host ends with exactly one recorded error entry and nothing else.
        until { host.asked == listOf("error:api.error.") }
    }

    /**
     * Collects the whole contact flow and takes its last emission; if that is not a Success the
     * cast throws, and a missing message or contact list throws on !!.
     */
    private fun contacts() = runBlocking {
        (get<GetEvergenContactUseCase>().execute().toList().last() as NetworkResult.Success).data.getContactResponseMessage!!.contactMessage!!
    }

    @Test
    fun editProfileSavesTheTypedNameAndAddProfileTheShownLanguages() {
        bootstrap()
        signIn("subscriber")
        val editHost = host()
        // The profile is set before the fragment is added, so the fragment sees it when it builds.
        editHost.getViewModel<SettingViewModel>().setProfileForEdit(contacts().single())
        val edit = EditUserFragment().also { editHost.add(it) }
        // The name field starts filled with the stored first name.
        until { edit.binding.settingEditNameTxt.text.toString() == "Maya" }
        edit.binding.settingEditNameTxt.text = "Mira"
        edit.binding.settingEditSaveBtn.performClick()
        // A fresh fetch returns the saved name, so saving writes to the account's contacts.
        until { contacts().single()!!.firstName == "Mira" }

        val addHost = host()
        // A new host gives a view model of its own, so add mode does not mix with the profile
        // edited above.
        addHost.getViewModel<SettingViewModel>().addProfile(true)
        val add = EditUserFragment().also { addHost.add(it) }
        // Waits for the form to fill its language fields before they are read for the comparison
        // below.
        until { add.binding.settingEditContentTxt.text.isNotEmpty() }
        add.binding.settingEditNameTxt.text = "Ravi"
        add.binding.settingEditSaveBtn.performClick()
        // Saving in add mode creates a second contact.
        until { contacts().size == 2 }
        val added = contacts().last()!!
        // The new contact stores the typed name and both languages exactly as the form displayed
        // them.
        assertEquals(listOf("Ravi", add.binding.settingEditContentTxt.text.toString(), add.binding.settingEditDisplayTxt.text.toString()),
            listOf(added.firstName, added.contentLanguage, added.language))
    }

    @Test
    fun editLanguageHandsTheEditedProfileBack() {
        bootstrap()
        signIn("subscriber")
        val host = host()
        val settings = host.getViewModel<SettingViewModel>()
        settings.setProfileForEdit(contacts().single())
        val languages = EditLanguageFragment().also { host.add(it) }
        // The fragment takes the profile out of the view model, leaving it null, and the button
        // gets its listener once the screen is ready.
        until { settings.selectedProfileForEdit.value == null && languages.binding.button2.hasOnClickListeners() }
        languages.binding.button2.performClick()
        settle()
        // After the button, the view model holds the same contact again.
        assertEquals("CT-1001", settings.selectedProfileForEdit.value?.contactID)
    }
}
