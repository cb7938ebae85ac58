/*
 * Plays items in PlayerActivity after signing in through a device activation flow against a test
 * platform. Each test signs in an account, builds the player screen from
 * PlayerActivity.newInstance, and waits on the player's state and position. Every screen built is
 * kept in a list so the after-hook can close them all and drop the process-wide PlayerAuth
 * authorizer. The tests cover pause, seek, bookmark and stream records, auto-play of the next
 * episode, the skip button, a refused authorization and a basic account's subscription prompt.
 */
package tv.garrorel.app.presentation.playback

import android.provider.Settings
import android.view.View
import backend.bookmarks
import com.ixletor.vstb7.player.awaitUntil
import com.ixletor.vstb7.player.model.PlaybackState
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
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.koin.core.context.loadKoinModules
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.garrorel.app.R
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.domain.model.DeviceActivationCodeModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.domain.usecase.GetConfigurationUseCase
import tv.garrorel.app.domain.usecase.GetDeviceActivationCodeUseCase
import tv.garrorel.app.domain.usecase.OauthUseCase
import tv.garrorel.app.domain.usecase.SetContentLanguageUseCase
import tv.garrorel.app.domain.usecase.SetViewingLanguageUseCase
import tv.garrorel.app.network.model.Mar
import tv.garrorel.app.presentation.ShellTest
import tv.garrorel.app.presentation.browse.presentation.PlayerAuth
import tv.garrorel.app.presentation.browse.screenModules
import tv.garrorel.app.presentation.error.player.ErrorPlayerFragment

/** The player screen authorizes the item at the stand-in platform and plays the stream it gets. */
class PlayerActivityTest : ShellTest() {

    @Before
    fun analyticsSink() {
        // Also gives the device a fixed Android ID before any screen is built.
        loadKoinModules(screenModules().last())
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "tv-device-1")
    }

    /** The program keeps its platform authorizer for the process; each test has its own stand-in. */
    private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<PlayerActivity>>()

    /** The screens are closed (their players stopped) before the next test resets the clock. */
    @After
    fun releaseAuthorizer() {
        // Closing each screen stops its player before the authorizer is disposed. The authorizer
        // lives for the process, so without disposing it the next test would keep one tied to this
        // test's backend.
        screens.forEach { it.pause().stop().destroy() }
        PlayerAuth.disposeAuthorizer()
    }

    /**
     * Sign-in order: languages, configuration and OAuth first, then a device activation code. That
     * code is activated for the account through the backend's stub endpoint, and running the
     * activation again afterwards lets the app pick up the signed-in account.
     */
    private fun signIn(account: String) = runBlocking {
        val koin = GlobalContext.get()
        koin.get<SetContentLanguageUseCase>().execute("en")
        koin.get<SetViewingLanguageUseCase>().execute("en")
        koin.get<GetConfigurationUseCase>().execute().collect {}
        koin.get<OauthUseCase>().execute().collect {}
        val activation = koin.get<GetDeviceActivationCodeUseCase>()
        val first = activation.execute("10.0.2.15", "device-1").take(2).toList().last()
        // The second emission must be a Success carrying a code; anything else fails the test here
        // with a cast or null error.
        val code = (first as NetworkResult.Success<DeviceActivationCodeModel?>).data!!.activationCode!!
        OkHttpClient().newCall(Request.Builder().url(backend.baseUrl + "stub/activate")
            .post("""{"code":"$code","account":"$account"}""".toRequestBody("application/json".toMediaType())).build()).execute().close()
        activation.execute("10.0.2.15", "device-1").take(2).toList()
    }

    private fun play(item: ResourceDomainModel): PlayerActivity {
        val intent = PlayerActivity.newInstance(RuntimeEnvironment.getApplication(), item, false)
        // Each controller is added to screens before setup, so even if setup or a later step
        // fails, the after-hook still closes it.
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).also { screens += it; it.get().setTheme(R.style.AppTheme) }.setup().get()
        // Ten settle rounds give authorization and player creation time to run on the main looper
        // before the test reads the player.
        repeat(10) { settle() }
        return activity
    }

    @Test
    fun subscriberPlaysPausesAndSeeksWithBookmarkAndStreamRecord() {
        signIn("subscriber")
        val activity = play(ResourceDomainModel(id = "mv-1006", type = "movie", purchaseType = "SVOD"))
        val player = activity.player!!
        assertEquals(backend.baseUrl + "media/tv/mv-1006.wav", player.contentURL)
        assertEquals(View.GONE, activity.binding!!.playerSubtitleSetting.root.visibility)
        awaitUntil(what = "position advancing") { player.playbackState == PlaybackState.STARTED && player.currentTimeInWindowMs > 0 }
        // The tone arrives faster than it plays (it may be near its end by now): seek back to 10 s, then pause there.
        activity.progressPlayback.progress = 10
        shadowOf(activity.progressPlayback).onSeekBarChangeListener.onStopTrackingTouch(activity.progressPlayback)
        awaitUntil(what = "the seek") { player.currentTimeInWindowMs in 10_000L until 20_000L }
        activity.ivPlayPause.performClick()
        // The bookmark is written to the backend on pause, so the test waits for it to appear
        // rather than checking once.
        awaitUntil(what = "the bookmark put on pause") { backend.bookmarks("subscriber")["mv-1006"] != null }
        activity.ivPlayPause.performClick()
        awaitUntil(what = "playing past the seek") { player.playbackState == PlaybackState.STARTED && player.currentTimeInWindowMs > 10_000 }
        // The stream-concurrency calls (record put while playing, deleted on pause) reached the platform for this account.
        assertTrue((backend.state["sdkPlayer.streams"] as Map<*, *>).containsKey("subscriber"))
        // The catalogue's other movies play from the stand-in's streams too (their position advances).
        for (id in listOf("mv-1001", "mv-1002", "mv-1003", "mv-1004")) {
            // Each other movie gets its own screen, which is closed and dropped from screens as
            // soon as its position advances, so only one extra player runs at a time.
            val other = play(ResourceDomainModel(id = id, type = "movie", purchaseType = "SVOD")).player!!
            awaitUntil(what = "$id playing") { other.currentTimeInWindowMs > 0 }
            screens.removeLast().pause().stop().destroy()
        }
    }

    @Test
    fun episodeEndCountsDownToTheNextEpisode() {
        signIn("subscriber")
        // Turning on auto_play before the screen is built is what lets the end of the episode lead
        // on to the next one.
        GlobalContext.get().get<ISystemPreferences>().putData("auto_play", true)
        val activity = play(ResourceDomainModel(id = "ep-2001-101", type = "tvepisode", seriesId = "sr-2001",
            providerName = "Garrorel Studios", seasonInt = 1, episodeInt = 1, purchaseType = "SVOD"))
        val first = activity.player!!
        // Robolectric's audio output takes the stream as fast as it arrives, so a loaded machine may
        // first look once the 40 s episode has already played to its end.
        awaitUntil(what = "playing") { first.playbackState == PlaybackState.STARTED || first.currentTimeInWindowMs >= 39_000 }
        // Seeks to 39 s, one second before the end, only if playback has not already reached that
        // point.
        if (first.currentTimeInWindowMs < 39_000) first.seek(39_000)
        awaitUntil(what = "the up-next card") { activity.upNextTitle.isShown }
        // The next episode, episode 2 of the same series, is recognised by its stream URL.
        awaitUntil(what = "the next episode") { activity.player?.contentURL == backend.baseUrl + "media/tv/ep-2001-102.wav" }
    }

    @Test
    fun skipCreditsRightAfterTheIntroSeeksToTheCreditsEnd() {
        signIn("subscriber")
        val activity = play(ResourceDomainModel(id = "mv-1006", type = "movie", purchaseType = "SVOD",
            skipMetadata = arrayListOf(Mar(mSt = 1f, mEd = 5f, t = "skipintro"), Mar(mSt = 6f, mEd = 15f, t = "skipcredit"))))
        val player = activity.player!!
        awaitUntil(what = "playing") { player.playbackState == PlaybackState.STARTED }
        // Pausing freezes the position, so the skip button changes only through the explicit
        // updateSkipButton calls below.
        player.pause()
        awaitUntil(what = "the pause") { player.playbackState != PlaybackState.STARTED }
        // The intro button is shown at 3 s; the next tick is already inside the credits window.
        runBlocking { activity.updateSkipButton(3_000, 0); activity.updateSkipButton(10_000, 0) }
        assertEquals("Skip credits", activity.playerSkipBtn.text.toString())
        activity.playerSkipBtn.performClick()
        // Waits for either landing point, the intro end (5 s) or the credits end (15 s), then
        // asserts the credits end, so a wrong seek fails on the assertion instead of timing out.
        awaitUntil(what = "the seek") { player.currentTimeInWindowMs in 4_000L..6_000L || player.currentTimeInWindowMs in 14_000L..16_000L }
        assertTrue(player.currentTimeInWindowMs in 14_000L..16_000L)
    }

    @Test
    fun authorizationRefusalShowsTheErrorPlayer() {
        signIn("subscriber")
        // The platform has no stream for this item, so content authorization fails.
        val activity = play(ResourceDomainModel(id = "mv-9999", type = "movie", purchaseType = "SVOD"))
        // A refused authorization leaves no player created; the error dialog is found by the
        // fragment's class name as its tag.
        assertNull(activity.player)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(ErrorPlayerFragment::class.simpleName))
    }

    @Test
    fun basicAccountIsOfferedSubscriptionInsteadOfAPremiumEpisode() {
        signIn("basic")
        // Drives the view model alone, with no screen. It sets a premium-package episode, then
        // clicks episode 2 of the same season with the same package.
        val viewModel = GlobalContext.get().get<PlayerViewModel>()
        viewModel.setData(ResourceDomainModel(id = "ep-2001-101", type = "tvepisode", seriesId = "sr-2001", purchaseType = "SVOD",
            entitlementPackages = arrayListOf("urn:package:dtc:premium200")))
        settle()
        viewModel.onEpisodeClick(SeasonsModel.Season.Episode("ep-2001-102", null, 2, "Episode 2", "", 1500, "tvepisode", "",
            false, "ss-2001-1", "sr-2001", "Garrorel Studios", null, null, seasonNumber = 1, purchaseType = "SVOD",
            entitlementPackages = arrayListOf("urn:package:dtc:premium200")))
        repeat(10) { settle() }
        // For the basic account the subscription prompt is raised and restartPlayer stays null, so
        // no next episode is started.
        assertEquals(true, viewModel.getContinueSubscriptionDialog().value)
        assertNull(viewModel.restartPlayer.value)
    }
}
