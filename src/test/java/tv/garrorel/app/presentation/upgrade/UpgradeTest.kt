/*
 * Shows UpgradeDialogFragment on a Host activity in two modes: with an onSubscribeClick callback,
 * or with tvodDialog set. The first test presses subscribe and checks both the callback and the
 * UpgradeActivity intent. It then builds that activity from the captured intent and closes it with
 * OK, and finally checks that the rental mode hides the subscribe button. The second test
 * recreates the activity and checks the rental mode on the dialog the fragment manager restores.
 */
package tv.garrorel.app.presentation.upgrade

import android.view.View
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tv.garrorel.app.R
import tv.garrorel.app.presentation.TvUserTest
import tv.garrorel.app.presentation.upgrade.dialog.UpgradeDialogFragment

/** The upgrade prompt leads to the gold upgrade screen, whose OK closes it; a rental prompt offers no upgrade. */
class UpgradeTest : TvUserTest() {

    @Test
    fun upgradePromptOpensTheGoldScreenAndRentalPromptOnlyInforms() {
        bootstrap()
        val host = Robolectric.buildActivity(Host::class.java).setup().get().apply { setTheme(R.style.AppTheme) }
        var subscribed = false
        // The callback only sets a local flag, checked after the click.
        UpgradeDialogFragment(onSubscribeClick = { subscribed = true }).show(host.supportFragmentManager, "upgrade")
        settle()
        val prompt = (host.supportFragmentManager.findFragmentByTag("upgrade") as UpgradeDialogFragment).dialog!!
        assertEquals("Upgrade gold plan", prompt.findViewById<Button>(R.id.button_subscribe)!!.text.toString())
        prompt.findViewById<Button>(R.id.button_subscribe)!!.performClick()
        assertTrue(subscribed)
        // Robolectric records started activities instead of launching them, so the intent is read
        // from the shadow and used below to build UpgradeActivity.
        val next = shadowOf(host).nextStartedActivity
        assertEquals(UpgradeActivity::class.java.name, next.component?.className)

        val gold = Robolectric.buildActivity(UpgradeActivity::class.java, next).setup().get()
        val screen = gold.supportFragmentManager.findFragmentById(R.id.upgrade_activity_container) as UpgradeGoldFragment
        until { screen.binding.paymentUpgradeTitle.text.isNotEmpty() }
        screen.binding.okBtn.performClick()
        // OK finishes the gold screen.
        assertTrue(gold.isFinishing)

        UpgradeDialogFragment(tvodDialog = true).show(host.supportFragmentManager, "rental")
        settle()
        val rental = (host.supportFragmentManager.findFragmentByTag("rental") as UpgradeDialogFragment).dialog!!
        assertEquals(View.GONE, rental.findViewById<Button>(R.id.button_subscribe)!!.visibility)
    }

    @Test
    fun rentalPromptStaysARentalPromptAfterRecreation() {
        bootstrap()
        val screen = Robolectric.buildActivity(Host::class.java).setup()
        UpgradeDialogFragment(tvodDialog = true).show(screen.get().supportFragmentManager, "rental")
        settle()
        // After recreate the dialog is rebuilt by the fragment manager with its no-argument
        // constructor, so rental mode must come back from the fragment's saved state.
        screen.recreate()
        settle()
        val rental = (screen.get().supportFragmentManager.findFragmentByTag("rental") as UpgradeDialogFragment).dialog!!
        assertEquals(View.GONE, rental.findViewById<Button>(R.id.button_subscribe)!!.visibility)
    }
}
