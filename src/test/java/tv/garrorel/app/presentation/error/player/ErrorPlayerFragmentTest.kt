/*
 * Drives the player error dialog from a host activity. The test sets a code on the activity-scoped
 * view model, shows the dialog, reads its message and code texts, presses OK and dismisses it. The
 * host records the close callback, so the test can then check that the view model's code was
 * cleared and that a second code falls back to the generic message.
 */
package tv.garrorel.app.presentation.error.player

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.loadKoinModules
import tv.garrorel.app.R
import tv.garrorel.app.presentation.ShellTest
import tv.garrorel.app.presentation.browse.screenModules

/**
 * Minimal host for the navigation callback the dialog calls on OK; the flag lets the test see that
 * the call was made.
 */
class ErrorPlayerHost : AppCompatActivity(), IErrorPlayerNavigation {
    var closed = false
    override fun closeErrorDialog() { closed = true }
}

/** A playback error code shows its localized message, an unknown one the generic title; OK closes through the host. */
class ErrorPlayerFragmentTest : ShellTest() {

    @Before
    fun analyticsSink() = loadKoinModules(screenModules().last())

    /**
     * The code is set before show() so the dialog sees it. The texts are read before OK is
     * pressed, because OK closes the dialog. dismissNow() then removes the fragment so the same
     * host can show another.
     */
    private fun show(host: ErrorPlayerHost, code: Int): Pair<String, String> {
        host.getViewModel<ErrorPlayerViewModel>().errorCode = code
        val fragment = ErrorPlayerFragment()
        fragment.show(host.supportFragmentManager, ErrorPlayerFragment::class.simpleName)
        settle()
        val dialog = fragment.dialog!!
        val texts = dialog.findViewById<TextView>(R.id.error_text)!!.text.toString() to dialog.findViewById<TextView>(R.id.errorCode)!!.text.toString()
        dialog.findViewById<TextView>(R.id.error_ok_btn)!!.performClick()
        fragment.dismissNow()
        return texts
    }

    @Test
    fun errorCodeShowsItsMessageOrTheGenericOneAndOkClosesThroughTheHost() {
        val host = host(ErrorPlayerHost::class.java)
        assertEquals("This content is not available in your region." to "Error 40050151", show(host, 40050151))
        assertTrue(host.closed)
        assertNull(host.getViewModel<ErrorPlayerViewModel>().errorCode)
        assertEquals("No internet connection" to "Error 4242", show(host, 4242))
    }
}
