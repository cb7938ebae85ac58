package tv.garrorel.app.presentation

import android.content.Intent
import android.os.Looper
import android.view.View
import java.time.Duration
import tv.garrorel.app.databinding.VhDetailsBinding
import tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_EXTRA_ITEM
import tv.garrorel.app.presentation.details.DetailsActivity
import tv.garrorel.app.presentation.details.presentation.DetailsFragment
import android.provider.Settings
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import tv.garrorel.app.R
import tv.garrorel.app.domain.model.DeviceActivationCodeModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetConfigurationUseCase
import tv.garrorel.app.domain.usecase.GetContentByNameUseCase
import tv.garrorel.app.domain.usecase.GetDeviceActivationCodeUseCase
import tv.garrorel.app.domain.usecase.OauthUseCase
import tv.garrorel.app.domain.usecase.SetContentLanguageUseCase
import tv.garrorel.app.domain.usecase.SetViewingLanguageUseCase
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetContactResponse
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import com.ixletor.vstb7.platform.PlatformAuthorizer
import tv.garrorel.app.presentation.browse.layOut
import tv.garrorel.app.presentation.browse.presentation.PlayerAuth
import tv.garrorel.app.presentation.error.ErrorFragmentManager
import tv.garrorel.app.presentation.menu.presenter.MenuItemsAdapter
import tv.garrorel.app.presentation.error.IErrorResponseFragment
import tv.garrorel.app.presentation.utils.new_relic.INewRelic
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil
import tv.garrorel.app.presentation.utils.new_relic.NewRelicUtil

/**
 * The account and payment screens on the program's modules against the stand-in backend. The New Relic
 * agent's manager is not in the build yet: events go to a sink that keeps nothing.
 */
abstract class TvUserTest : ShellTest() {

    @Before
    fun analytics() = loadKoinModules(module {
        single<INewRelic> { NoEvents() }
        single<INewRelicUtil> { NewRelicUtil(get()) }
    })

    /** The player platform allows one authorizer per process; the main screen's silent registration builds it. */
    @After
    fun releasePlayerAuth() {
        PlatformAuthorizer.getInstance()?.dispose()
        PlayerAuth.disposeAuthorizer()
    }

    inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    /** What the splash does before the first screen: languages, config, gateway token. */
    fun bootstrap() = runBlocking {
        get<SetContentLanguageUseCase>().execute("en")
        get<SetViewingLanguageUseCase>().execute("en")
        assertTrue(get<GetConfigurationUseCase>().execute().toList().last() is NetworkResult.Success)
        assertTrue(get<OauthUseCase>().execute().toList().last() is NetworkResult.Success)
    }

    /** The account owner confirms the code shown on the TV, as on the activation website. */
    fun activate(code: String, account: String) = assertTrue(OkHttpClient().newCall(
        Request.Builder().url(backend.baseUrl + "stub/activate")
            .post("""{"code":"$code","account":"$account"}""".toRequestBody("application/json".toMediaType())).build()
    ).execute().use { it.isSuccessful })

    /** Device activation without the screen, for tests of the screens behind sign-in. */
    fun signIn(account: String) = runBlocking {
        val activation = get<GetDeviceActivationCodeUseCase>()
        val first = activation.execute("10.0.2.15", "device-1").take(2).toList().last()
        activate((first as NetworkResult.Success<DeviceActivationCodeModel?>).data!!.activationCode!!, account)
        val done = activation.execute("10.0.2.15", "device-1").take(2).toList().last()
        assertTrue((done as NetworkResult.Success<DeviceActivationCodeModel?>).data!!.activationSuccess)
    }

    /** Runs the main looper until [done] holds; fails if it still does not after [seconds]. */
    fun until(seconds: Int = 5, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        var held = done()
        while (!held && System.currentTimeMillis() < end) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); held = done() }
        assertTrue("still waiting after $seconds s", held)
    }

    /** A device (it has an ANDROID_ID) after the splash's start, signed in to [account] (none: a guest). */
    fun signedIn(account: String?) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "tv-device-7")
        bootstrap()
        account?.let { signIn(it) }
    }

    /** MainActivity as the splash hands on to it, on a device signed in to [account] (none: a guest). */
    fun mainScreen(account: String?): ActivityController<MainActivity> {
        signedIn(account)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** A catalog item's details page as a card opens it, once its play button shows for a known sign-in state and [ready] holds. */
    fun details(name: String, type: String, ready: (VhDetailsBinding) -> Boolean = { true }): Pair<DetailsActivity, VhDetailsBinding> {
        val item = runBlocking { (get<GetContentByNameUseCase>().execute(name, type).toList().last() as NetworkResult.Success).data }
        val details = Robolectric.buildActivity(DetailsActivity::class.java, Intent().putExtra(DETAILS_ACTIVITY_EXTRA_ITEM, item)).setup().get()
        var page: VhDetailsBinding? = null
        until(10) {
            // The page waits a moment (on the main thread's clock) before it asks for the first season's episodes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            val fragment = details.supportFragmentManager.findFragmentById(R.id.details_fragment) as? DetailsFragment
            page = fragment?.binding
            page?.tvWatch?.visibility == View.VISIBLE && fragment?.viewModel?.isLogged?.value != null && ready(page!!)
        }
        settle()
        return details to page!!
    }

    /** What the main screen shows beside its side menu. */
    fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.main_browse_fragment)

    /** Presses D-pad centre on the side menu's row for the tab [alias], once the menu lists it. */
    fun MainActivity.select(alias: String) {
        var rows: RecyclerView? = null
        fun items() = (rows?.adapter as? MenuItemsAdapter)?.differ?.currentList.orEmpty()
        until(10) { rows = findViewById(R.id.rv_menu_items); items().any { it.alias == alias } }
        rows!!.layOut()
        val row = rows!!.findViewHolderForAdapterPosition(items().indexOfFirst { it.alias == alias })!!.itemView
        row.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        row.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
    }

    /** A host screen as MainActivity is for the tabs: it records what the screens ask of it. */
    open class Host : AppCompatActivity(), ErrorFragmentManager, IErrorResponseFragment, INavSetting {
        val asked = mutableListOf<String>()
        override fun showErrorFragment() { asked += "error" }
        override fun confirmActionErrorFragment() {}
        override fun showErrorRespFragment(errorCode: String?) { asked += "error:$errorCode" }
        override fun closeErrorRespFragment() {}
        override fun cleanSession() { asked += "cleanSession" }
        override fun logout() { asked += "logout" }
    }

    class NoEvents : INewRelic {
        override fun appStart() {}
        override fun appForeground() {}
        override fun appBackground() {}
        override fun login() {}
        override fun logout() {}
        override fun reset() {}
        override fun createProfile() {}
        override fun updateProfile() {}
        override fun sendAPPEvent(map: Map<String, Any>, eventName: String) {}
        override fun setEntitlements(entitlements: List<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage.AccountServiceMessage>?) {}
        override fun setProfile(profile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?) {}
        override fun setUser(accountProfileResponseMessage: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?) {}
        override fun setAppStartupTime(timeStamp: Long) {}
        override var timeToSplash = 0L
        override var timeToAppConfig = 0L
        override var timeToStartAppConfig = 0L
        override var timeToStartStorefront = 0L
        override var timeToLoadStorefront = 0L
        override var pageID = ""
    }
}
