/*
 * Dialog tests on ExitHost, which gets ExitDialogViewModel from Koin. They check the exit dialog's
 * No and Yes buttons and their effect on exitFromApp. They check that a dialog given its own Yes
 * action leaves that flag false after recreation. They also check the update prompt's texts for
 * optional and forced upgrades, including after recreation. Each dialog is found through the
 * latest one Robolectric shows, so lookups follow show and settle.
 */
package tv.garrorel.app.presentation

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import tv.garrorel.app.R
import tv.garrorel.app.presentation.appupdate.AppUpdateDialogFragment
import tv.garrorel.app.presentation.exit.ExitDialogFragment
import tv.garrorel.app.presentation.exit.ExitDialogViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ExitHost : AppCompatActivity() {
    /**
     * Scoped to the activity, so the test reads the same exitFromApp that the dialog's buttons
     * set, and recreate keeps it.
     */
    val exitViewModel: ExitDialogViewModel by viewModel()
}

/** The exit dialog and the app-update prompt, with the bundled English messages. */
class ExitAndUpdateDialogsTest : ShellTest() {

    /**
     * Gives the most recently shown dialog, so after a second show it returns the new one.
     */
    private fun shownDialog() = ShadowDialog.getLatestDialog()

    @Test
    fun exitDialogNoStaysYesAsksTheHostToExit() {
        val activity = host(ExitHost::class.java)
        ExitDialogFragment().show(activity.supportFragmentManager, "exit")
        settle()
        val dialog = shownDialog()
        assertEquals("Do you want to exit the app?", dialog.findViewById<TextView>(R.id.exit_text)!!.text)
        dialog.findViewById<Button>(R.id.button_no)!!.performClick()
        settle()
        assertFalse(dialog.isShowing)
        // No must leave the flag set to false, not null; the !! fails if no value was ever posted.
        assertFalse(activity.exitViewModel.exitFromApp.value!!)

        // A new fragment is shown for the Yes path, because the first dialog was dismissed.
        ExitDialogFragment().show(activity.supportFragmentManager, "exit")
        settle()
        shownDialog().findViewById<Button>(R.id.button_yes)!!.performClick()
        settle()
        assertTrue(activity.exitViewModel.exitFromApp.value!!)
    }

    @Test
    fun exitDialogShownWithItsOwnYesActionDoesNotRaiseTheExitFlagAfterRecreation() {
        val screen = Robolectric.buildActivity(ExitHost::class.java).setup()
        // The trailing lambda is this dialog's own Yes action.
        ExitDialogFragment { }.show(screen.get().supportFragmentManager, "exit")
        settle()
        // Recreation restores the dialog through the fragment manager, and its Yes must still not
        // raise exitFromApp.
        screen.recreate()
        settle()
        shownDialog().findViewById<Button>(R.id.button_yes)!!.performClick()
        settle()
        // screen.get() returns the recreated activity, whose ViewModel is the one kept across
        // recreation.
        assertFalse(screen.get().exitViewModel.exitFromApp.value!!)
    }

    @Test
    fun updatePromptForcedAndOptional() {
        val activity = host(ExitHost::class.java)
        var updated = false
        // Optional upgrade: the cancel button reads Update later, and the update button calls
        // onUpdateClick, checked without settle.
        AppUpdateDialogFragment(forceUpgrade = false, onUpdateClick = { updated = true }).show(activity.supportFragmentManager, "u1")
        settle()
        var dialog = shownDialog()
        assertEquals("A newer version of the app is available.", dialog.findViewById<TextView>(R.id.tv_subscribe_desc)!!.text)
        assertEquals("Update later", dialog.findViewById<Button>(R.id.button_cancel)!!.text)
        dialog.findViewById<Button>(R.id.button_subscribe)!!.performClick()
        assertTrue(updated)

        // Forced upgrade with no click handler: the same views show a different description and a
        // Cancel label.
        AppUpdateDialogFragment(forceUpgrade = true).show(activity.supportFragmentManager, "u2")
        settle()
        dialog = shownDialog()
        assertEquals("This version is no longer supported. Please update the app to continue.",
            dialog.findViewById<TextView>(R.id.tv_subscribe_desc)!!.text)
        assertEquals("Cancel", dialog.findViewById<Button>(R.id.button_cancel)!!.text)
    }

    @Test
    fun forcedUpdatePromptStaysForcedAfterRecreation() {
        val screen = Robolectric.buildActivity(ExitHost::class.java).setup()
        // After recreation the fragment is rebuilt by the fragment manager, not by this call, and
        // must still show the forced text.
        AppUpdateDialogFragment(forceUpgrade = true).show(screen.get().supportFragmentManager, "u")
        settle()
        screen.recreate()
        settle()
        assertEquals("This version is no longer supported. Please update the app to continue.",
            shownDialog().findViewById<TextView>(R.id.tv_subscribe_desc)!!.text)
    }
}
