// Waits here, out of the test build, until PlayerActivityScreen.kt is PlayerActivity.kt in the build; then it moves to src/test/java.
package tv.garrorel.app.presentation.playback

import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.loadKoinModules
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import tv.garrorel.app.R
import tv.garrorel.app.domain.model.DeviceActivationCodeModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.domain.usecase.GetConfigurationUseCase
import tv.garrorel.app.domain.usecase.GetDeviceActivationCodeUseCase
import tv.garrorel.app.domain.usecase.OauthUseCase
import tv.garrorel.app.domain.usecase.SetContentLanguageUseCase
import tv.garrorel.app.domain.usecase.SetViewingLanguageUseCase
import tv.garrorel.app.presentation.ShellTest
import tv.garrorel.app.presentation.browse.screenModules
import tv.garrorel.app.presentation.error.player.ErrorPlayerFragment

/** J9: the player screen authorizes the item at the stand-in platform and plays the stream it gets. */
class PlayerActivityTest : ShellTest() {

    @Before
    fun analyticsSink() = loadKoinModules(screenModules().last())

    private fun signIn(account: String) = runBlocking {
        val koin = GlobalContext.get()
        koin.get<SetContentLanguageUseCase>().execute("en")
        koin.get<SetViewingLanguageUseCase>().execute("en")
        koin.get<GetConfigurationUseCase>().execute().collect {}
        koin.get<OauthUseCase>().execute().collect {}
        val activation = koin.get<GetDeviceActivationCodeUseCase>()
        val first = activation.execute("10.0.2.15", "device-1").take(2).toList().last()
        val code = (first as NetworkResult.Success<DeviceActivationCodeModel?>).data!!.activationCode!!
        OkHttpClient().newCall(Request.Builder().url(backend.baseUrl + "stub/activate")
            .post("""{"code":"$code","account":"$account"}""".toRequestBody("application/json".toMediaType())).build()).execute().close()
        activation.execute("10.0.2.15", "device-1").take(2).toList()
    }

    private fun play(item: ResourceDomainModel): PlayerActivity {
        val intent = PlayerActivity.newInstance(RuntimeEnvironment.getApplication(), item, false)
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        repeat(10) { settle() }
        return activity
    }

    @Test
    fun subscriberGetsTheAuthorizedStreamWithHeartbeatAndStreamRecord() {
        signIn("subscriber")
        val activity = play(ResourceDomainModel(id = "mv-1002", type = "movie", purchaseType = "SVOD"))
        assertEquals(backend.baseUrl + "media/mv-1002/manifest.mpd", activity.player?.contentURL)
        assertEquals(backend.baseUrl + "media/mv-1002/manifest.mpd", activity.viewModel.resourceDomainModel.playbackURL)
        assertTrue((backend.state["sdk.devices"] as Map<*, *>).isNotEmpty())
        assertTrue((backend.state["sdkPlayer.streams"] as Map<*, *>).isNotEmpty())
    }

    @Test
    fun authorizationRefusalShowsTheErrorPlayer() {
        signIn("subscriber")
        // The platform has no stream for this item, so content authorization fails.
        val activity = play(ResourceDomainModel(id = "mv-9999", type = "movie", purchaseType = "SVOD"))
        assertNull(activity.player)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(ErrorPlayerFragment::class.simpleName))
    }

    @Test
    fun basicAccountIsOfferedSubscriptionInsteadOfAPremiumEpisode() {
        signIn("basic")
        val viewModel = GlobalContext.get().get<PlayerViewModel>()
        viewModel.setData(ResourceDomainModel(id = "ep-2001-101", type = "tvepisode", seriesId = "sr-2001", purchaseType = "SVOD",
            entitlementPackages = arrayListOf("urn:package:dtc:premium200")))
        settle()
        viewModel.onEpisodeClick(SeasonsModel.Season.Episode("ep-2001-102", null, 2, "Episode 2", "", 1500, "tvepisode", "",
            false, "ss-2001-1", "sr-2001", "Garrorel Studios", null, null, seasonNumber = 1, purchaseType = "SVOD",
            entitlementPackages = arrayListOf("urn:package:dtc:premium200")))
        repeat(10) { settle() }
        assertEquals(true, viewModel.getContinueSubscriptionDialog().value)
        assertNull(viewModel.restartPlayer.value)
    }
}
