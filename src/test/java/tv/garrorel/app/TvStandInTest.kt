/*
 * Base class for Robolectric tests that run the program's data and domain code against a local
 * Backend. Before each test, startStandIn starts a new server and points "backend.url" at it, then
 * starts a new Koin graph. After each test, stopStandIn removes all of it again. Subclasses change
 * what the server answers by overriding routes. Tests get use cases through get and reduce their
 * flows with result. They follow the session order the app uses: bootstrap first, then signIn,
 * which confirms the activation code straight on the server. post and put send raw JSON with their
 * own client.
 */
package tv.garrorel.app

import backend.Backend
import backend.withAllRoutes
import kotlinx.coroutines.flow.Flow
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
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.garrorel.app.data.local.config.ILocalizedMessages
import tv.garrorel.app.data.local.config.LocalizedMessagesImpl
import tv.garrorel.app.di.configModule
import tv.garrorel.app.di.domainModule
import tv.garrorel.app.di.sharedPreferencesModule
import tv.garrorel.app.domain.model.DeviceActivationCodeModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetConfigurationUseCase
import tv.garrorel.app.domain.usecase.GetDeviceActivationCodeUseCase
import tv.garrorel.app.domain.usecase.OauthUseCase
import tv.garrorel.app.domain.usecase.SetContentLanguageUseCase
import tv.garrorel.app.domain.usecase.SetViewingLanguageUseCase
import tv.garrorel.app.network.di.networkModule

/**
 * The TV program's data/domain Koin modules pointed at the stand-in backend through "backend.url".
 * The bundled English messages (res/raw/en.json) are the start's part; an empty holder stands here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = tv.garrorel.app.presentation.MainApplication::class)
abstract class TvStandInTest {
    /**
     * Assigned in startStandIn before any test body runs. Tests read its baseUrl and state, and
     * may stop it early to make the server unreachable.
     */
    lateinit var backend: Backend

    /** The stand-in's routes; a test class may put its own answers in front. */
    open fun Backend.routes(): Backend = withAllRoutes()

    @Before
    fun startStandIn() {
        // The routes are applied before start, so an overriding subclass's answers are in place
        // before the first request arrives.
        backend = Backend().routes().start()
        // Set before startKoin, so definitions built afterwards see this test's address. The
        // property is process-wide, which is why stopStandIn clears it.
        System.setProperty("backend.url", backend.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        // Stops any Koin context left running, because startKoin refuses to start while one is
        // active.
        stopKoin()
        startKoin {
            androidContext(app)
            modules(networkModule, sharedPreferencesModule, configModule, domainModule,
                module { single<ILocalizedMessages> { LocalizedMessagesImpl() } })
        }
    }

    @After
    fun stopStandIn() {
        // Undoes startStandIn in order: Koin, then the server, then the property, so the next test
        // shares nothing with this one.
        stopKoin()
        backend.stop()
        System.clearProperty("backend.url")
    }

    /**
     * Resolves from the global context that startStandIn created. Calling it before setup or after
     * stopStandIn fails, because no context is running then.
     */
    inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    /**
     * Collects until the flow completes and keeps only the final emission, so earlier emissions
     * are ignored. An empty flow makes last throw NoSuchElementException.
     */
    fun <T> Flow<NetworkResult<T>>.result(): NetworkResult<T> = runBlocking { toList().last() }

    /** What the splash does before the store front: languages, config, gateway token. */
    fun bootstrap() = runBlocking {
        get<SetContentLanguageUseCase>().execute("en")
        get<SetViewingLanguageUseCase>().execute("en")
        // Each step must end in Success, so a broken route fails the test here rather than inside
        // a later call.
        assertTrue(get<GetConfigurationUseCase>().execute().result() is NetworkResult.Success)
        assertTrue(get<OauthUseCase>().execute().result() is NetworkResult.Success)
    }

    /** Device activation as the QR screen runs it; the account owner confirms the code in between. */
    fun signIn(account: String): String = runBlocking {
        val activation = get<GetDeviceActivationCodeUseCase>()
        // take(2) ends collection after the second emission, which carries the code, without
        // waiting for the flow to finish. If only one value arrives, last is that one.
        val first = activation.execute("10.0.2.15", "device-1").take(2).toList().last()
        val code = ((first as NetworkResult.Success<DeviceActivationCodeModel?>).data!!).activationCode!!
        // The account name selects which server-side account the issued code is bound to, for
        // example "subscriber" or "basic".
        post("stub/activate", """{"code":"$code","account":"$account"}""")
        // The same address and device id are sent again. After the confirmation above, the second
        // emission must report activationSuccess.
        val done = activation.execute("10.0.2.15", "device-1").take(2).toList().last()
        assertTrue((done as NetworkResult.Success<DeviceActivationCodeModel?>).data!!.activationSuccess)
        code
    }

    /**
     * baseUrl and path are joined as is, and callers pass paths without a leading slash. use
     * closes the response, and only the HTTP status code is returned.
     */
    fun post(path: String, json: String): Int = OkHttpClient().newCall(
        Request.Builder().url(backend.baseUrl + path).post(json.toRequestBody("application/json".toMediaType())).build()
    ).execute().use { it.code }

    /**
     * Same as post, but uses PUT and sends the user token in the X-Authorization header.
     */
    fun put(path: String, json: String, userToken: String): Int = OkHttpClient().newCall(
        Request.Builder().url(backend.baseUrl + path).header("X-Authorization", userToken)
            .put(json.toRequestBody("application/json".toMediaType())).build()
    ).execute().use { it.code }
}
