/*
 * Base of the home feed: the SDK's settings, remote config, signed-in user and session, the config load
 * before the first content, and the tabs' selected look.
 */
package kn

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import cache.FeedStore
import config.ConfigModule
import jp.FeedNavigator
import kotlinx.coroutines.launch
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import session.SessionManager
import session.UserConfig
import session.UserRepository
import settings.SessionConfig

open class BaseFragment : Fragment() {
    fun sdkSession(): Lazy<ConfigModule> = KoinJavaComponent.inject(ConfigModule::class.java, named("config_module"))

    fun appConfig(): UserConfig = KoinJavaComponent.get(UserConfig::class.java)

    fun userRepository(): Lazy<UserRepository> = KoinJavaComponent.inject(UserRepository::class.java)

    fun userSession(): Lazy<SessionManager> = KoinJavaComponent.inject(SessionManager::class.java)

    /** Loads the remote config (a failure keeps the stored one), then the navigator's content. */
    fun loadConfig(navigator: FeedNavigator) {
        lifecycleScope.launch {
            runCatching { KoinJavaComponent.get<SessionConfig>(SessionConfig::class.java).loadConfig() }
            FeedStore.setConfigLoaded()
            navigator.loadContent(true)
        }
    }

    /** A selected tab is drawn fully, an unselected one at half alpha. */
    fun selectTab(tab: View?) {
        tab?.alpha = 1f
    }

    fun deselectTab(tab: View?) {
        tab?.alpha = 0.5f
    }
}
