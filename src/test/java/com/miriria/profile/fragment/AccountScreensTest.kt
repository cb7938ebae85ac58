/*
 * Opens each account screen of ProfileActivity's navigation graph inside a real ProfileActivity
 * and drives it through its views and dialogs against sdk.backend. open builds the activity on its
 * settings screen, then navigates the NavHostFragment's controller to the destination. The
 * ActivityController kept in screen lets tests recreate the activity, after which activity must be
 * refreshed from it. idle and waitFor run main-looper work, and dialogMessage reads the newest
 * AlertDialog's message. Backend effects are checked through sdk.backend.state, and local effects
 * through the miriria_session preferences.
 */
package com.miriria.profile.fragment

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import ck.SocialTestSdk
import com.google.gson.JsonParser
import com.miriria.profile.viewstate.UserDetailParcelable
import iq.PasswordDialog
import java.time.Duration
import com.miriria.home.HomeActivity
import com.miriria.profile.ProfileActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import res.R

/** The profile graph's account screens, each opened in ProfileActivity's graph as the profile screen opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountScreensTest {
    private val sdk = SocialTestSdk()
    /**
     * Kept so a test can call recreate(); the activity it holds changes on recreation.
     */
    private lateinit var screen: ActivityController<ProfileActivity>
    private lateinit var activity: ProfileActivity

    @After
    fun tearDown() = sdk.stop()

    /**
     * Navigation happens after setup(), so the destination goes on top of the start screen. The
     * trailing idle lets the navigation and its fragment transactions run.
     */
    private fun open(destination: Int, args: Bundle? = null) {
        val intent = Intent(sdk.app, ProfileActivity::class.java).putExtra("USER_ID", "u1").putExtra("my_profile_to", "more")
        screen = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup()
        activity = screen.get()
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.navigate(destination, args)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each pass idles the main looper, then sleeps 20 ms. After five seconds the loop falls
     * through to the next assertion without failing.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id)!!

    /**
     * Returns null when there is no latest dialog, when it is not an AlertDialog, or when it has
     * no message view.
     */
    private fun dialogMessage(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** A mismatch and a short password are refused before any request; a wrong current password is refused by the backend. */
    @Test
    fun changePasswordRefusesMismatchAndWrongPasswordAndChangesIt() {
        open(R.id.changePasswordFragment, Bundle().apply { putString("userIdentifier", "me@example.com") })
        // Fills all three fields and taps submit; the idle lets synchronous validation show its
        // errors.
        fun submit(old: String, new: String, confirm: String) {
            text(R.id.old_password_input).text = old
            text(R.id.new_password_input).text = new
            text(R.id.confirm_password_input).text = confirm
            text(R.id.submit_button).performClick()
            idle()
        }
        submit("secret123", "newsecret1", "newsecret2")
        assertEquals("The passwords do not match.", text(R.id.confirm_password_error).text.toString())
        submit("secret123", "short", "short")
        assertEquals("A password needs at least 8 characters.", text(R.id.new_password_error).text.toString())
        // No password is stored yet, so both refusals happened without a change reaching the
        // backend.
        assertEquals(null, sdk.backend.state["socialprofile.password"])

        submit("wrong-one", "newsecret1", "newsecret1")
        waitFor { dialogMessage() != null }
        assertEquals("The current password is incorrect.", dialogMessage())
        ShadowDialog.getLatestDialog().dismiss()

        submit("secret123", "newsecret1", "newsecret1")
        // This waits for the exact success text because the earlier, dismissed dialog may still be
        // reported as the latest one while the request runs.
        waitFor { dialogMessage() == "Your password was changed" }
        assertEquals("newsecret1", sdk.backend.state["socialprofile.password"])
    }

    /** Blocked accounts are listed; unblocking one after confirming removes it here and on the backend. */
    @Test
    fun blockedAccountsListsUsersAndUnblocksOne() {
        open(R.id.blockedAccountsFragment)
        val list = activity.findViewById<RecyclerView>(R.id.rail_list)!!
        fun rows(): List<View> {
            // RecyclerView creates its row views only during layout, so each call measures and
            // lays it out on a 1080 by 1920 area before reading children.
            list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).map { list.getChildAt(it) }
        }
        // The adapter is filled asynchronously, so rows are read only once it has items.
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("spammer4", "troll5"), rows().map { it.findViewById<TextView>(R.id.title_text)!!.text.toString() })

        // The first row is spammer4; unblocking asks for confirmation in an AlertDialog.
        rows()[0].findViewById<View>(R.id.unblock_button)!!.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { list.adapter?.itemCount == 1 }
        assertEquals(listOf("troll5"), rows().map { it.findViewById<TextView>(R.id.title_text)!!.text.toString() })
        // The backend records unblocked IDs as a set; u4 is the ID behind the removed row.
        assertEquals(setOf("u4"), sdk.backend.state["socialprofile.unblocked"])
        assertEquals("User unblocked", ShadowToast.getTextOfLatestToast())
    }

    /** The edit shows the profile; a taken username is refused, a free one is saved with the new name and bio. */
    @Test
    fun editProfileRefusesATakenUserNameAndSavesAFreeOne() {
        val user = UserDetailParcelable(fullName = "Me Myself", userId = "u1", description = "Hello", userName = "me1")
        // Opening with my_profile_to set to edit_profile and a user_info parcelable goes straight
        // to the edit screen, whose fields are filled from that parcelable.
        val intent = Intent(sdk.app, ProfileActivity::class.java).putExtra("USER_ID", "u1")
            .putExtra("my_profile_to", "edit_profile").putExtra("user_info", user)
        activity = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        assertEquals(listOf("Me Myself", "@me1 ", "Hello"), listOf(R.id.name_input, R.id.user_name_input, R.id.bio_input).map { text(it).text.toString() })
        // Sets the handle and advances the main looper's clock by 600 ms, so work posted with a
        // delay up to that long gets to run.
        fun typeUserName(name: String) {
            text(R.id.user_name_input).text = name
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        }
        typeUserName("@creator2")
        waitFor { text(R.id.user_name_error).text.isNotEmpty() }
        assertEquals("This username is taken.", text(R.id.user_name_error).text.toString())
        // Saving while the name is marked taken is refused locally with a toast, so no profile
        // reaches the backend.
        text(R.id.save_button).performClick()
        assertEquals("Choose an available username.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, sdk.backend.state["socialprofile.profile"])

        typeUserName("@newname")
        // Saving waits until the valid marker shows for the new name.
        waitFor { text(R.id.user_name_valid).visibility == View.VISIBLE }
        text(R.id.name_input).text = "New Name"
        text(R.id.bio_input).text = "New bio"
        text(R.id.save_button).performClick()
        waitFor { sdk.backend.state["socialprofile.profile"] != null }
        val saved = JsonParser.parseString(sdk.backend.state["socialprofile.profile"] as String).asJsonObject
        // The saved user name drops the "@" typed into the field.
        assertEquals(listOf("New Name", "newname", "New bio"), listOf("fullName", "userName", "description").map { saved.get(it).asString })
    }

    /**
     * Instagram links only once its app is installed; the link is kept in the session store. Turning its switch off
     * asks first: cancelling keeps it linked, confirming unlinks it.
     */
    @Test
    fun linkedAccountsLinkInstagramOnceItsAppIsInstalledAndAskBeforeUnlinking() {
        // Before any link, the switch is hidden, and connecting without the Instagram app
        // installed only shows a toast.
        open(R.id.linkedAccountsFragment)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.instagram_switch)!!.visibility)
        text(R.id.instagram_connect).performClick()
        assertEquals("Instagram is not installed.", ShadowToast.getTextOfLatestToast())

        // Registers the app's package with Robolectric's package manager, so the next connect
        // finds it installed.
        shadowOf(sdk.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.instagram.android" })
        text(R.id.instagram_connect).performClick()
        val switch = activity.findViewById<SwitchCompat>(R.id.instagram_switch)!!
        assertEquals(listOf(View.VISIBLE, true), listOf(switch.visibility, switch.isChecked))
        // The linked state is persisted in the miriria_session preferences.
        assertEquals(true, sdk.app.getSharedPreferences("miriria_session", 0).getBoolean("instagram_linked", false))

        // Each switch tap raises a confirmation; the given button answers it, and idling lets the
        // result apply.
        fun tapSwitchAnd(button: Int) {
            switch.performClick()
            idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            idle()
        }
        tapSwitchAnd(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf(View.VISIBLE, true), listOf(switch.visibility, switch.isChecked))
        tapSwitchAnd(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf(View.GONE, false), listOf(switch.visibility, switch.isChecked))
        assertEquals(false, sdk.app.getSharedPreferences("miriria_session", 0).getBoolean("instagram_linked", true))
    }

    /** Settings' share row hands the profile to the host's share callback; the Facebook row opens the linked accounts. */
    @Test
    fun settingsShareTheProfileAndOpenTheLinkedAccounts() {
        val shared = mutableListOf<String>()
        // Only b records anything: it keeps the deeplink of each share it receives, and the other
        // overrides are empty.
        sdk.config.gISdkCallback = object : lk.b_2 {
            override fun a(activityId: String, position: Int) {}
            override fun b(shareData: com.miriria.domain.entities.config.ShareData) { shared += shareData.deeplink }
            override fun c(deeplink: String) {}
            override fun e(actionType: lk.d_2, videoInfo: com.miriria.domain.entities.feed.VideoInfo) {}
            override fun f() {}
            override fun g(eventName: lk.c_2, errorResponse: bn.b_2?) {}
        }
        // Set before the activity is built; the test later relies on the Facebook row being
        // present.
        sdk.config.facebookLoginAndShare = true
        val intent = Intent(sdk.app, ProfileActivity::class.java).putExtra("USER_ID", "u1").putExtra("my_profile_to", "more")
        activity = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        // Sharing asks first. The positive answer hands the profile to the callback, whose
        // recorded deeplink is userId=u1.
        text(R.id.share_option).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("userId=u1"), shared)

        // The Facebook row navigates within the same activity, so the title changes to the linked
        // accounts screen.
        text(R.id.facebook_option).performClick()
        idle()
        assertEquals("Linked accounts", text(R.id.title_text).text.toString())
    }

    /**
     * Settings lead to the deletion; it asks for the password, keeps asking when the screen is recreated (where close still
     * closes it), refuses a wrong one and deletes after the right one.
     */
    @Test
    fun deleteAccountChecksThePasswordThenDeletesAndLeaves() {
        // Sets up a logged-in session for u1; the test later checks that deletion clears is_login.
        sdk.app.getSharedPreferences("miriria_session", 0).edit().putBoolean("is_login", true).putString("uuid", "u1").commit()
        open(R.id.moreFragment)
        text(R.id.delete_account_option).performClick()
        idle()
        // The delete tap shows a PasswordDialog. Recreation must then bring back exactly one such
        // dialog, with its title, message, button and password field.
        text(R.id.delete_button).performClick()
        idle()
        screen.recreate()
        idle()
        // After recreate() the controller holds a new activity instance, so views must be looked
        // up from it.
        activity = screen.get()
        val asked = activity.supportFragmentManager.fragments.filterIsInstance<PasswordDialog>().single().requireView()
        assertEquals(listOf("Delete account", "Enter your password to delete your account.", "Delete"),
            listOf(R.id.title_text, R.id.message_text, R.id.submit_button).map { asked.findViewById<TextView>(it)!!.text.toString() })
        assertEquals(View.VISIBLE, asked.findViewById<View>(R.id.password_input)!!.visibility)
        // Close on the restored dialog removes it from the fragment manager.
        asked.findViewById<View>(R.id.close_button)!!.performClick()
        idle()
        assertEquals(0, activity.supportFragmentManager.fragments.count { it is PasswordDialog })
        // Each submit taps delete again and takes the newest PasswordDialog with last(). An empty
        // password must be refused inside the dialog itself.
        fun submit(password: String) {
            text(R.id.delete_button).performClick()
            idle()
            val dialog = activity.supportFragmentManager.fragments.filterIsInstance<PasswordDialog>().last()
            dialog.requireView().findViewById<EditText>(R.id.password_input)!!.setText(password)
            dialog.requireView().findViewById<View>(R.id.submit_button)!!.performClick()
            idle()
            if (password.isEmpty()) assertEquals("Enter your password.",
                dialog.requireView().findViewById<TextView>(R.id.password_error)!!.text.toString())
        }
        submit("")
        // A wrong password reaches the backend, whose refusal appears as an AlertDialog while
        // nothing is deleted.
        submit("wrongpass1")
        waitFor { dialogMessage() != null }
        assertEquals("The password is incorrect.", dialogMessage())
        assertEquals(null, sdk.backend.state["socialprofile.deleted"])

        submit("secret123")
        // Waits for both effects: the backend's deleted flag and a started activity.
        waitFor { sdk.backend.state["socialprofile.deleted"] == true && shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("miriria://app/feed", started.dataString)
        // The feed deep link must resolve through the manifest to HomeActivity, and the session
        // must be logged out.
        assertEquals(HomeActivity::class.java.name, sdk.app.packageManager.resolveActivity(started, 0)!!.activityInfo.name)
        assertEquals(false, sdk.app.getSharedPreferences("miriria_session", 0).getBoolean("is_login", true))
    }

    /** The reset link is asked for the typed address; the backend's answer is shown, and still after the screen is recreated. */
    @Test
    fun forgotPasswordSendsTheResetLink() {
        open(R.id.forgotPasswordFragment)
        activity.findViewById<EditText>(R.id.email_input)!!.setText("me@example.com")
        text(R.id.submit_button).performClick()
        // The backend's answer arrives asynchronously as an AlertDialog with an OK button.
        waitFor { dialogMessage() != null }
        assertEquals("A reset link was sent to me@example.com", dialogMessage())
        assertEquals("OK", (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        // After recreation, the same message must still be the latest dialog's text.
        screen.recreate()
        idle()
        assertEquals("A reset link was sent to me@example.com", dialogMessage())
    }
}
