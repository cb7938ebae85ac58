/*
 * Builds ProfileSelectActivity with profile contacts in its intent, then checks the picker's list,
 * the add-profile card and the round trip through the error screen. The list is expected to hold
 * one item more than the profiles given, with the add-profile card at the position after them. A
 * pick goes through the activity's view model and finishes the activity with RESULT_OK and the
 * chosen contact in the result intent.
 */
package tv.garrorel.app.presentation.profile_select

import android.app.Activity
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tv.garrorel.app.R
import tv.garrorel.app.data.local.config.ILocalizedMessages
import tv.garrorel.app.network.model.EvergenGetContactResponse.GetContactResponseMessage.ContactMessage
import tv.garrorel.app.presentation.TvUserTest
import tv.garrorel.app.presentation.error.ErrorResponseFragment

/** The profile picker (nothing starts it in this version) lists the profiles it is given and returns the pick. */
class ProfileSelectTest : TvUserTest() {

    @Test
    fun listsTheProfilesAndReturnsThePickedOne() {
        bootstrap()
        val profiles = arrayListOf(ContactMessage(contactID = "CT-1", firstName = "Maya"), ContactMessage(contactID = "CT-2", firstName = "Ravi"))
        val screen = Robolectric.buildActivity(ProfileSelectActivity::class.java,
            Intent().putParcelableArrayListExtra(PROFILE_SELECT_ACTIVITY_EXTRA_ITEM, profiles)).setup().get()
        // The activity places the picker fragment in its container during setup; the test only
        // reads its list.
        val picker = screen.supportFragmentManager.findFragmentById(R.id.profile_select_activity_container) as ProfileSelectFragment
        val list = picker.binding.rvProfileSelect
        // Two profiles give at least two items; waiting on the count lets the adapter fill before
        // the pick.
        until { (list.adapter?.itemCount ?: 0) >= 2 }
        // What a click on the second card calls.
        screen.viewModel.onProfileClick(profiles[1])
        until { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The result carries the picked contact under the return key; checking its id shows the
        // second profile came back.
        assertEquals("CT-2", shadowOf(screen).resultIntent.getParcelableExtra<ContactMessage>(PROFILE_SELECT_ACTIVITY_EXTRA_ITEM_RETURN)?.contactID)
    }

    @Test
    fun theAddProfileCardShowsItsLabel() {
        bootstrap()
        // The message map is set before the activity is built, so the card finds the label when it
        // is bound.
        get<ILocalizedMessages>().setLocalizedMessagesMap(mapOf("profile.add_profile" to "Add profile"))
        val screen = Robolectric.buildActivity(ProfileSelectActivity::class.java, Intent().putParcelableArrayListExtra(
            PROFILE_SELECT_ACTIVITY_EXTRA_ITEM, arrayListOf(ContactMessage(contactID = "CT-1", firstName = "Maya")))).setup().get()
        val list = (screen.supportFragmentManager.findFragmentById(R.id.profile_select_activity_container) as ProfileSelectFragment).binding.rvProfileSelect
        // With one profile, a count of two means the add-profile card sits at position 1.
        until { (list.adapter?.itemCount ?: 0) >= 2 }
        val cards = list.adapter as ProfileAdapter
        // Binds position 1 into a new holder of view type 0 instead of waiting for layout, so the
        // label can be read at once.
        val row = cards.createViewHolder(list, 0).also { cards.bindViewHolder(it, 1) }
        assertEquals("Add profile", row.profileItemBinding.profileItemText.text.toString())
    }

    @Test
    fun closingTheErrorScreenBringsThePickerBack() {
        bootstrap()
        val profiles = arrayListOf(ContactMessage(contactID = "CT-1", firstName = "Maya"))
        val screen = Robolectric.buildActivity(ProfileSelectActivity::class.java,
            Intent().putParcelableArrayListExtra(PROFILE_SELECT_ACTIVITY_EXTRA_ITEM, profiles)).setup().get()
        // The error fragment replaces the picker in the same container; pressing its OK button is
        // expected to put the picker back.
        screen.showErrorRespFragment("x")
        until { screen.supportFragmentManager.findFragmentById(R.id.profile_select_activity_container) is ErrorResponseFragment }
        screen.findViewById<View>(R.id.error_ok_btn)!!.performClick()
        until { screen.supportFragmentManager.findFragmentById(R.id.profile_select_activity_container) is ProfileSelectFragment }
    }
}
