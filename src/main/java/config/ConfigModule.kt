/*
 * The social SDK's settings, set by the facade's builder (ck.b_2.a_2.a_3) and read by every screen and worker.
 * Koin holds one instance under the "config_module" qualifier; callers read it as config(), config, sdkConfig(),
 * getConfig() or appConfig.
 */
package config

import com.app.usecase.config.UserInfoAutoSignIn

class ConfigModule {
    val appConfig = SdkConfig()

    @get:JvmName("configValue")
    val config: SdkConfig get() = appConfig

    fun config(): SdkConfig = appConfig

    fun sdkConfig(): SdkConfig = appConfig

    fun getConfig(): SdkConfig = appConfig

    fun settings(): SdkConfig = appConfig

    companion object {
        /** The settings held by Koin under "config_module", for code that reads them without Koin at hand. */
        fun getInstance(): SdkConfig = org.koin.java.KoinJavaComponent.get<ConfigModule>(
            ConfigModule::class.java, org.koin.core.qualifier.named("config_module")).sdkConfig()
    }
}

class SdkConfig {
    /** The backend's base URL; the system property "miriria.baseUrl" (e.g. http://127.0.0.1:8080/) wins. */
    var baseUrl: String = ""
        set(value) { field = System.getProperty("miriria.baseUrl") ?: value }
    var apiKey: String = ""
    var secretKey: String = ""
    var language: String = "en"
    var country: String = "IN"
    /** Scheme and host of the SDK's in-app deep links. */
    var appContext: String = "miriria://app"
    var launchType: ub.b_2.c_2 = ub.b_2.c_2.APP
    var feedType: ck.b_2.a_2.b_3 = ck.b_2.a_2.b_3.VERTICAL
    var gISdkCallback: lk.b_2? = null
    var adCallback: lk.a_2? = null
    var miriRiaAnalyticsCallback: dk.j0_2? = null
    var nativeAds: Pair<Boolean, Int> = false to 0
    var interstitialAds: Pair<Boolean, Int> = false to 0
    var isAnalyticsEvents: Boolean = false
    var isShareEnabled: Boolean = false
    /** Whether the host offers Facebook login and sharing (the settings' Facebook row). */
    var facebookLoginAndShare: Boolean = false
    /** Whether a user's profile opens in the SDK (true) or in the host (gISdkCallback.openUserProfile). */
    var isDefaultProfile: Boolean = true
    var elementProperties: Map<String, String> = emptyMap()
    var carouselDetails: CarouselDetails? = null
    var userDetailForAutoSign: UserInfoAutoSignIn = UserInfoAutoSignIn()
    var isAuthSkip: Boolean = false
    var isSDKValidated: Boolean = false
    /** The host shows its own bottom bar under the SDK's screens. */
    var isBottomBarEnable: Boolean = false
    var isEnableBackButton: Boolean = true
    var isEnableCoachMark: Boolean = false
    /** A deep link the host opened the SDK with (content=video id, commentId, replyId); cleared once handled. */
    var deeplinkData: String = ""
    /** A linked video the home feed shows first. */
    var currentVideo: com.miriria.domain.entities.feed.VideoInfo? = null
    /** The host's entries in the home feed's header (CUSTOMISED, DISCOVER, PROFILE); unless the host sets its own, the SDK's discover and profile. */
    var customNavigationMenu: Map<String, NavigationMenuItem> =
        mapOf("DISCOVER" to NavigationMenuItem("Discover"), "PROFILE" to NavigationMenuItem("Profile"))
    /** The ways to earn reward points, from the remote config (ConfigStore.saveConfig). */
    var rewardDefinition: List<com.miriria.domain.entities.feed.config.RewardDefinition> = emptyList()

    fun isFacebookLoginAndShareEnabled(): Boolean = facebookLoginAndShare

    class NavigationMenuItem(private val title: String, private val icon: String? = null) {
        fun title() = title

        fun icon() = icon
    }

    /** The rail the host opened the SDK from: the selected video and the rail's video ids. */
    data class CarouselDetails(val selectedId: String?, val railIds: List<String>, val onlyShortsSubFeed: Boolean)
}
