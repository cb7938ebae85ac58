package tv.garrorel.app.presentation.subscription

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.core.view.children
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tv.garrorel.app.R
import tv.garrorel.app.domain.usecase.SetSelectedProfileIdUseCase
import tv.garrorel.app.presentation.TvUserTest
import tv.garrorel.app.presentation.subscription.payments.AwaitingPaymentFragment
import tv.garrorel.app.presentation.subscription.payments.UPIFragment
import tv.garrorel.app.presentation.subscription.payments.UPIMobileFragment
import java.time.Duration

/** UPI by QR and by a payment link to a phone; the stand-in UMS never approves, so both stay pending. */
class UpiPaymentTest : TvUserTest() {

    private fun SubscriptionActivity.shown() = supportFragmentManager.findFragmentById(R.id.subscription_fragment)

    /** Lets the screens' 2 s status polls run a few times. */
    private fun polls(times: Int = 3) = repeat(times) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); Thread.sleep(150); settle() }

    /** Opens the UPI screen with its QR code for the basic account's profile in India. */
    private fun upiScreen(): SubscriptionActivity {
        bootstrap()
        signIn("basic")
        runBlocking { get<SetSelectedProfileIdUseCase>().execute("CT-2002") }
        val screen = Robolectric.buildActivity(SubscriptionActivity::class.java, Intent()).setup().get()
        until { screen.viewModel.getProducts().value?.size == 2 }

        // The plan screen goes here for an account in India.
        screen.goToUpiFragment(screen.viewModel.getProducts().value!!.first())
        settle()
        until { (screen.shown() as UPIFragment).binding.upiImageQr.drawable != null }
        return screen
    }

    @Test
    fun qrAndPhoneLinkStayPendingAndAShortNumberIsRefused() {
        val screen = upiScreen()
        val upi = screen.shown() as UPIFragment
        until { upi.binding.qrCodeRefreshTimer.text.startsWith("00:") }
        polls()
        assertTrue(screen.shown() is UPIFragment)

        upi.binding.sendPaymentLinkBtnUpi.performClick()
        until { screen.shown() is UPIMobileFragment }
        val mobile = screen.shown() as UPIMobileFragment
        until { mobile.binding.textNumberUpiNum.text.toString() == "+91 " }
        val keys = mobile.binding.keyboardNum.root.children.filterIsInstance<Button>().associateBy { it.text.toString() }
        "98765".forEach { keys[it.toString()]!!.performClick() }
        mobile.binding.sendPaymentLinkBtnUpi.performClick()
        assertEquals(View.VISIBLE, mobile.binding.textInputNumberErrorUpiNum.visibility)
        "43210".forEach { keys[it.toString()]!!.performClick() }
        assertEquals("+91 9876543210", mobile.binding.textNumberUpiNum.text.toString())
        mobile.binding.sendPaymentLinkBtnUpi.performClick()
        until { screen.shown() is AwaitingPaymentFragment }
        polls()
        val waiting = screen.shown() as AwaitingPaymentFragment
        assertTrue(waiting.binding.awaiteText.text.isNotEmpty())
    }

    @Test
    fun theQrCountdownShowsTwoDigitsAndRunsOnceAfterThePhoneScreen() {
        val screen = upiScreen()
        val upi = screen.shown() as UPIFragment

        // To the phone screen and back: the QR screen's view is made again and asks for a new code.
        upi.binding.sendPaymentLinkBtnUpi.performClick()
        until { screen.shown() is UPIMobileFragment }
        screen.supportFragmentManager.popBackStack()
        settle()
        until { screen.shown() === upi }
        polls()
        val codes = mutableListOf<String?>()
        upi.viewModel.code.observeForever { codes += it?.transactionID }
        val labels = mutableSetOf<String>()
        repeat(31) { polls(1); labels += upi.binding.qrCodeRefreshTimer.text.toString() }
        // One minute on, a single countdown has asked for a single new code.
        assertEquals(2, codes.size)
        assertTrue(labels.toString(), labels.all { Regex("00:\\d\\d").matches(it) } && labels.any { it.startsWith("00:0") })
    }
}
