/*
 * Drives LoginDialog through Robolectric. A click on its redirect-login button must start the
 * login deep link for a result, and only an OK result for that request may finish the dialog.
 */
package com.miriria.presentation.dialog

import android.app.Activity
import android.app.Application
import ck.SocialTestSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginDialogTest {
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() = sdk.stop()

    @Test
    fun loginOpensTheLoginDeepLinkAndAnOkResultClosesTheDialog() {
        val dialog = Robolectric.buildActivity(LoginDialog::class.java).setup().get()
        dialog.findViewById<android.view.View>(res.R.id.login_with_redirect_button)!!.performClick()
        // The started intent must target the app's own package, use request code 100 and carry
        // redirect_login set to true.
        val started = shadowOf(dialog).nextStartedActivityForResult
        assertEquals("miriria://app/login", started.intent.dataString)
        assertEquals(dialog.packageName, started.intent.`package`)
        assertEquals(100, started.requestCode)
        assertTrue(started.intent.getBooleanExtra("redirect_login", false))

        // The cancelled result comes first, to show that RESULT_CANCELED leaves the dialog open
        // before RESULT_OK closes it.
        shadowOf(dialog).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertFalse(dialog.isFinishing)
        shadowOf(dialog).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(dialog.isFinishing)
    }
}
