package tv.garrorel.app.presentation.subscription

import android.content.Intent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import tv.garrorel.app.R
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetEvergenAccountProfileUseCase
import tv.garrorel.app.domain.usecase.SetSelectedProfileIdUseCase
import tv.garrorel.app.presentation.TvUserTest
import tv.garrorel.app.presentation.error.ErrorResponseFragment
import tv.garrorel.app.presentation.subscription.dialog.AlreadySubscribedDialogFragment
import tv.garrorel.app.presentation.subscription.dialog.ISubscriptionDialogNavigation
import tv.garrorel.app.presentation.subscription.dialog.SubscriptionDialogFragment

/** Plans from the stand-in UMS, a pick through Play Billing (absent here), and a purchase the UMS cannot verify. */
class SubscriptionTest : TvUserTest() {

    @Test
    fun plansFromTheBackendAndAPurchaseTheBackendDoesNotVerifyStaysUnpaid() {
        bootstrap()
        signIn("basic")
        runBlocking { get<SetSelectedProfileIdUseCase>().execute("CT-2002") }
        val screen = Robolectric.buildActivity(SubscriptionActivity::class.java, Intent()).setup().get()
        val plans = (screen.supportFragmentManager.findFragmentById(R.id.subscription_fragment) as SubscriptionFragment).binding.rvSubscribeCards
        until { plans.adapter?.itemCount == 2 }
        assertEquals(listOf("Premium monthly", "Premium yearly"), screen.viewModel.getProducts().value!!.map { it.displayName })

        plans.measure(0, 0); plans.layout(0, 0, 1920, 400)
        plans.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        until { screen.viewModel.getSelectedProduct().value?.productID == "SVC-PREMIUM" }
        settle()
        // Outside India the pick goes to Google Play Billing; with no store here nothing is bought and the plans stay.
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.subscription_fragment) is SubscriptionFragment)

        // The store's answer, set here: a purchase arrives, and the UMS refuses to add the subscription.
        val purchase = Purchase("""{"orderId":"GPA.0","productId":"premium_monthly","purchaseToken":"t0","purchaseState":0,"acknowledged":false}""", "")
        screen.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(purchase))
        until { screen.supportFragmentManager.findFragmentById(R.id.subscription_fragment) is ErrorResponseFragment }
        val profile = runBlocking { (get<GetEvergenAccountProfileUseCase>().execute(true).toList().last() as NetworkResult.Success).data }
        assertFalse(profile.subscriptionStatus == true)
    }

    /** The subscribe offer that details and the player open shows its localized texts as it builds. */
    @Test
    fun subscribeOfferShowsItsLocalizedTexts() {
        bootstrap()
        val dialog = SubscriptionDialogFragment()
        dialog.show(host(androidx.appcompat.app.AppCompatActivity::class.java).supportFragmentManager, null)
        settle()
        assertEquals("Hey", dialog.dialog!!.findViewById<android.widget.TextView>(R.id.tv_subscribe_tittle)!!.text.toString())
    }

    class OfferHost : Host(), ISubscriptionDialogNavigation {
        override fun goToSubscription() { asked += "subscription" }
    }

    /** After the screen behind it pauses and resumes, one Subscribe press opens the plans once. */
    @Test
    fun subscribeOfferOpensThePlansOnceAfterAPause() {
        bootstrap()
        val screen = Robolectric.buildActivity(OfferHost::class.java).setup()
        screen.get().setTheme(R.style.AppTheme)
        val dialog = SubscriptionDialogFragment()
        dialog.show(screen.get().supportFragmentManager, null)
        settle()
        screen.pause().resume()
        settle()
        dialog.dialog!!.findViewById<android.widget.Button>(R.id.button_subscribe)!!.performClick()
        until { "subscription" in screen.get().asked }
        settle()
        assertEquals(listOf("subscription"), screen.get().asked)
    }

    /** The "already subscribed" notice that QR sign-in opens shows its localized texts as it builds. */
    @Test
    fun alreadySubscribedNoticeShowsItsLocalizedTexts() {
        bootstrap()
        val dialog = AlreadySubscribedDialogFragment()
        dialog.show(host(androidx.appcompat.app.AppCompatActivity::class.java).supportFragmentManager, null)
        settle()
        assertEquals("Okay", dialog.dialog!!.findViewById<android.widget.Button>(R.id.btn_ok)!!.text.toString())
    }
}
