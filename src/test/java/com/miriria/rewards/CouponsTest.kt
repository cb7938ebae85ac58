package com.miriria.rewards

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import ck.SocialTestSdk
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
import java.util.concurrent.CountDownLatch
import res.R

/** The rewards graph's coupon screens for a signed-in user, reached from RewardsActivity's earn-points screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CouponsTest {
    private val sdk = SocialTestSdk()
    private lateinit var screen: ActivityController<RewardsActivity>
    private lateinit var activity: RewardsActivity

    @After
    fun tearDown() = sdk.stop()

    /** Opens the rewards and taps the given buttons in turn. */
    private fun open(vararg buttons: Int) {
        sdk.app.getSharedPreferences("miriria_session", 0).edit().putBoolean("is_login", true).putString("uuid", "u1").commit()
        screen = Robolectric.buildActivity(RewardsActivity::class.java).setup()
        activity = screen.get()
        for (button in buttons) {
            activity.findViewById<View>(button)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        waitFor { (list().adapter?.itemCount ?: 0) > 0 }
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id)!!

    private fun list() = activity.findViewById<RecyclerView>(R.id.rail_list)!!

    private fun rows(): List<View> {
        list().measure(1080, 1920); list().layout(0, 0, 1080, 1920)
        return (0 until list().childCount).map { list().getChildAt(it) }
    }

    private fun titles() = rows().map { it.findViewById<TextView>(R.id.title_text)!!.text.toString() }

    private fun positive() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    /** The shown dialog's title, message and buttons after the screen is recreated. */
    private fun dialogAfterRecreation(): List<String?> {
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        return listOf(androidx.appcompat.R.id.alertTitle, android.R.id.message).map { dialog.findViewById<TextView>(it)?.text?.toString() } +
            listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE).map { dialog.getButton(it).text?.toString() }
    }

    /** Coupons are listed with the user's points; one within the points is redeemed, one beyond them leads to earning. */
    @Test
    fun availableCouponsRedeemWithinThePointsAndOfferEarningBeyondThem() {
        open(R.id.coupons_button)
        assertEquals(listOf("10% off", "Free shipping", "Gift card"), titles())
        waitFor { text(R.id.user_points).text == "120" }
        assertEquals("120", text(R.id.user_points).text.toString())

        rows()[0].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        positive()
        waitFor { text(R.id.user_points).text == "70" }
        assertEquals("70", text(R.id.user_points).text.toString())
        assertEquals(listOf("c1"), (sdk.backend.state["socialprofile.redeemed"] as List<*>).map { (it as com.google.gson.JsonObject).get("couponId").asString })

        rows()[2].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        positive()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Earn points", text(R.id.title_text).text.toString())
    }

    /** The user's coupons and points; a coupon's code is shown on tap, and still after the screen is recreated. */
    @Test
    fun myCouponsListTheRedeemedCouponsWithTheirCode() {
        open(R.id.my_coupons_button)
        assertEquals(listOf("Sticker pack"), titles())
        waitFor { text(R.id.user_points).text == "120" }
        assertEquals("120", text(R.id.user_points).text.toString())
        rows()[0].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Your code: STICK-30",
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("OK", (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        assertEquals(listOf("Sticker pack", "Your code: STICK-30", "OK", ""), dialogAfterRecreation())
    }

    /** The question for a coupon beyond the points keeps its title, message and answers when the screen is recreated. */
    @Test
    fun theRedeemQuestionStaysWhenTheScreenIsRecreated() {
        open(R.id.coupons_button)
        rows()[2].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Not enough points", "You do not have enough points for this coupon. Gather more points first?",
            "Earn points", "Not now"), dialogAfterRecreation())
    }

    /** The points history lists how the points were earned. */
    @Test
    fun pointsHistoryListsTheEntries() {
        sdk.backend.state["socialprofile.redeemed"] = emptyList<Any>()
        open(R.id.coupons_button, R.id.history_button)
        assertEquals(listOf("Liked a post", "Joined a challenge"), titles())
        assertEquals("Points history", text(R.id.title_text).text.toString())
    }

    /** The points history's placeholder shows while its first page loads and is gone once the entries are in. */
    @Test
    fun pointsHistoryShowsItsPlaceholderOnlyWhileLoading() {
        open(R.id.coupons_button)
        val answer = CountDownLatch(1)
        // the stand-in adds the redeemed coupons to the history: it answers once the test lets it read them
        sdk.backend.state["socialprofile.redeemed"] = object : AbstractList<Any>() {
            override val size get() = 0.also { answer.await() }
            override fun get(index: Int) = throw IndexOutOfBoundsException()
        }
        activity.findViewById<View>(R.id.history_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val placeholder = activity.findViewById<View>(R.id.shimmer_layout)!!
        waitFor { placeholder.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, placeholder.visibility)
        answer.countDown()
        waitFor { titles() == listOf("Liked a post", "Joined a challenge") }
        assertEquals(View.GONE, placeholder.visibility)
    }
}
