/*
 * Places the error fragments in ErrorHost, an activity that implements both error callback
 * interfaces, and checks their texts and buttons. The offline fragment's Retry must reach
 * confirmActionErrorFragment. The response fragment gets a message key under ERROR_CODE_RESPONSE.
 * It must show that key's English text, an error code line and an OK button that reaches
 * closeErrorRespFragment.
 */
package tv.garrorel.app.presentation

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.garrorel.app.databinding.FragmentErrorBinding
import tv.garrorel.app.databinding.FragmentErrorPlayerBinding
import tv.garrorel.app.presentation.error.ERROR_CODE_RESPONSE
import tv.garrorel.app.presentation.error.ErrorFragment
import tv.garrorel.app.presentation.error.ErrorFragmentManager
import tv.garrorel.app.presentation.error.ErrorResponseFragment
import tv.garrorel.app.presentation.error.IErrorResponseFragment

/**
 * All other callbacks do nothing; the tests read only the two flags.
 */
class ErrorHost : AppCompatActivity(), ErrorFragmentManager, IErrorResponseFragment {
    var retried = false
    var closed = false
    override fun showErrorFragment() {}
    override fun confirmActionErrorFragment() { retried = true }
    override fun showErrorRespFragment(errorCode: String?) {}
    override fun closeErrorRespFragment() { closed = true }
    override fun cleanSession() {}
}

/** The offline screen with retry, and an API error code turned into its message, code line and OK. */
class ErrorScreensTest : ShellTest() {

    @Test
    fun offlineScreenRetriesThroughTheHost() {
        val activity = host(ErrorHost::class.java)
        val fragment = ErrorFragment()
        activity.add(fragment)
        // The cast to the concrete layout binding gives the test access to the views.
        val binding = fragment.binding as FragmentErrorBinding
        assertEquals("No internet connection", binding.errorTitle.text)
        assertEquals("Retry", binding.repeatBtn.text)
        binding.repeatBtn.performClick()
        // The retry flag is read only after settle.
        settle()
        assertTrue(activity.retried)
    }

    @Test
    fun apiErrorShowsLocalizedTextAndCode() {
        val activity = host(ErrorHost::class.java)
        val fragment = ErrorResponseFragment().apply {
            arguments = bundleOf(ERROR_CODE_RESPONSE to "subscription.payment_not_allowed_msg")
        }
        activity.add(fragment)
        val binding = fragment.binding as FragmentErrorPlayerBinding
        // The message key is turned into its English text from the bundled messages.
        assertEquals("Payments are not available in your region.", binding.errorText.text)
        // this message's code line shows the store's code, not the message key
        assertEquals("Error code: 40050151", binding.errorCode.text)
        assertEquals("OK", binding.errorOkBtn.text)
        // Unlike Retry, the OK click's effect is checked without settle.
        binding.errorOkBtn.performClick()
        assertTrue(activity.closed)
    }
}
