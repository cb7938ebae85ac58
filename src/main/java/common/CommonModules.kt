/*
 * The social SDK's Koin definitions shared by all of its screens and workers: its settings, session and
 * validation stores, remote config and device information.
 */
package common

import config.ConfigModule
import device.DeviceInformation
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import session.LoginState
import store.ConfigStore
import store.ValidationRepository
import viewmodel.CommentViewModel
import viewmodel.UserValidationViewModel
import viewmodel.WebViewViewModel

object CommonModules {
    private val module = module {
        // One ConfigModule sits under the qualifier, and the unqualified definition below returns
        // that same instance, so both lookups share one set of settings.
        single(named("config_module")) { ConfigModule() }
        single { get<ConfigModule>(named("config_module")) }
        // Mode 0 is MODE_PRIVATE; this is the unqualified SharedPreferences that SdkHttp reads the
        // access token from.
        single { androidContext().getSharedPreferences("miriria_session", 0) }
        single { ValidationRepository(get(), get(named("config_module"))) }
        single { LoginState(get()) }
        single { session.UserRepository(get()) }
        single { session.UserConfig(get()) }
        single { ConfigStore(get(), get(named("config_module"))) }
        single(named("device_information")) { DeviceInformation(androidContext()) }
        // A factory, so each request builds a new view model rather than one kept for a screen's
        // lifetime.
        factory { UserValidationViewModel(get(), get()) }
        viewModel { WebViewViewModel() }
        viewModel { CommentViewModel() }
        // Each of these view models gets a new remote data source of its own.
        viewModel { viewmodel.ProductViewModel(client.ClientFeedRemoteDataSource()) }
        // A single repository, so every notification view model shares it.
        single { repository.NotificationRepository() }
        viewModel { viewmodel.NotificationViewModel(get()) }
    }

    fun commonModule(): Module = module
}
