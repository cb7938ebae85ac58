package tv.garrorel.app.presentation.signIn

import android.provider.Settings
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCase
import tv.garrorel.app.domain.usecase.HasEvergenAccessTokenUseCase
import tv.garrorel.app.presentation.TvUserTest

/** The code the TV shows, the activation picked up by polling, then where the account goes. */
class QRSignInTest : TvUserTest() {

    private fun entitlements() = runBlocking {
        (get<GetEvergenEntitlementsUseCase>().execute(true).toList().last() as NetworkResult.Success).data.accountServiceMessage
    }

    @Test
    fun codeActivatedOnTheWebsiteSignsInAndTheAccountDecidesTheNextScreen() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "tv-device-7")
        bootstrap()
        val vm = get<QRViewModel>()
        vm.requestCode("10.0.2.15", app)
        until { vm.code.value != null }
        assertEquals(6, vm.code.value!!.length)
        assertFalse(runBlocking { get<HasEvergenAccessTokenUseCase>().execute().first() })

        activate(vm.code.value!!, "subscriber")
        until(15) { vm.activationSuccess.value == true }
        assertTrue(runBlocking { get<HasEvergenAccessTokenUseCase>().execute().first() })

        // No plan was chosen before signing in: the dashboard follows.
        vm.getEventOnSuccessLogin(entitlements(), false)
        until { vm.goToDashboardScreen.value == true }
        // A plan was chosen, and the account already holds one: "already subscribed".
        vm.setSubscriptionName("Premium")
        vm.getEventOnSuccessLogin(entitlements(), false)
        until { vm.showAlreadySubscribedDialog.value == true }
        // A cancelled subscription comes first.
        vm.getEventOnSuccessLogin(entitlements(), true)
        until { vm.showCancelledPopup.value == true }
        // Nothing held: on to the subscription screen.
        vm.getEventOnSuccessLogin(emptyList(), false)
        until { vm.goToSubscriptionScreen.value == true }
    }
}
