/*
 * Tests the parental PIN screen on its own and as reached from a title's details. The first test
 * hosts ParentPinFragment and presses keys found by their button text. It checks the empty-PIN
 * error, a wrong PIN that shows the returned error and clears the digits, and the right PIN
 * handing the content back to the host. The second opens details for a title rated above the
 * profile and checks that play again and play both start ParentActivity. It enters the PIN there
 * and feeds the result back to details, which then starts the player.
 */
package tv.garrorel.app.presentation.parent

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.core.view.children
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tv.garrorel.app.R
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.presentation.TvUserTest
import tv.garrorel.app.presentation.playback.PlayerActivity

/** The parental PIN pad before play, checked by the stand-in UMS (the subscriber's PIN is 1234), asked from details for a title above the profile's level. */
class ParentPinTest : TvUserTest() {

    /** What ParentActivity does with the content once the PIN is right. */
    class PinHost : Host(), IParentDialogInteraction {
        /**
         * Stays null until the fragment hands the content back, which the test expects only after
         * the PIN is accepted.
         */
        var content: ResourceDomainModel? = null
        override fun goBackFromDialog(resourceDomainModel: ResourceDomainModel) { content = resourceDomainModel }
    }

    @Test
    fun emptyAndWrongPinShowTheErrorAndTheRightOneReturnsTheContent() {
        bootstrap()
        signIn("subscriber")
        val host = Robolectric.buildActivity(PinHost::class.java).setup().get().apply { setTheme(R.style.AppTheme) }
        // Set before the fragment is added so the PIN screen has content to return; this id is
        // what the last assertion expects back.
        host.getViewModel<ParentPinViewModel>().resourceDomainModel = ResourceDomainModel(id = "mv-1003")
        val pin = ParentPinFragment()
        host.add(pin)
        // Maps each keypad button by its label, so a PIN string can be typed one character at a
        // time.
        val keys = pin.binding.keyboardNum.root.children.filterIsInstance<Button>().associateBy { it.text.toString() }
        val error = pin.binding.pinError

        assertEquals(View.INVISIBLE, error.visibility)
        pin.binding.pinButton.performClick()
        until { error.visibility == View.VISIBLE }
        assertEquals("Error empty parental pin", error.text.toString())

        "9999".forEach { keys[it.toString()]!!.performClick(); settle() }
        // The fourth slot showing "*" means all four digits were taken before the PIN is
        // submitted.
        until { pin.binding.pinNum4.text == "*" }
        pin.binding.pinButton.performClick()
        // A rejected PIN both shows the returned error text and clears the first slot, so the next
        // PIN starts from an empty entry.
        until { error.text.toString() == "E V2469" && pin.binding.pinNum1.text == "" }
        assertEquals(View.VISIBLE, error.visibility)
        assertNull(host.content)

        "1234".forEach { keys[it.toString()]!!.performClick(); settle() }
        until { pin.binding.pinNum4.text == "*" }
        pin.binding.pinButton.performClick()
        until { host.content != null }
        assertEquals("mv-1003", host.content?.id)
    }

    /** The subscriber's profile is rated U/A 13+ and "Night Harbor" A: play and play again ask the PIN first. */
    @Test
    fun aTitleAboveTheProfilesLevelAsksThePinBeforeThePlayer() {
        signedIn("subscriber")
        val (screen, page) = details("night-harbor", "movie")
        fun next(): Intent {
            until { shadowOf(screen).peekNextStartedActivityForResult() != null }
            return shadowOf(screen).nextStartedActivityForResult.intent
        }
        // Play again is pressed first; next() consumes each started activity, so the second check
        // sees only the play button's intent.
        page.tvPlayAgain.performClick()
        assertEquals(ParentActivity::class.java.name, next().component!!.className)
        page.tvWatch.performClick()
        val ask = next()
        assertEquals("mv-1002", ask.getParcelableExtra<ResourceDomainModel>(PARENT_PIN_FRAGMENT_RESOURCE_DOMAIN_MODEL)!!.id)

        // The PIN screen is built from the very intent details sent, so it carries the content
        // extra.
        val pinScreen = Robolectric.buildActivity(ParentActivity::class.java, ask).setup().get()
        val pin = pinScreen.supportFragmentManager.findFragmentById(R.id.parent_container) as ParentPinFragment
        val keys = pin.binding.keyboardNum.root.children.filterIsInstance<Button>().associateBy { it.text.toString() }
        "1234".forEach { keys[it.toString()]!!.performClick(); settle() }
        pin.binding.pinButton.performClick()
        until { pinScreen.isFinishing }
        // Robolectric does not pass results between activities by itself, so the PIN screen's
        // result code and intent are handed back to details here.
        shadowOf(screen).receiveResult(ask, shadowOf(pinScreen).resultCode, shadowOf(pinScreen).resultIntent)
        assertEquals(PlayerActivity::class.java.name, next().component!!.className)
    }
}
