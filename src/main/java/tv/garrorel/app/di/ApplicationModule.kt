package tv.garrorel.app.di

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import tv.garrorel.app.presentation.appupdate.AppUpdateDialogViewModel
import tv.garrorel.app.presentation.error.ErrorResponseViewModel
import tv.garrorel.app.presentation.error.ErrorViewModel
import tv.garrorel.app.presentation.error.player.ErrorPlayerViewModel
import tv.garrorel.app.presentation.exit.ExitDialogViewModel
import tv.garrorel.app.presentation.movie.MovieViewModel
import tv.garrorel.app.presentation.parent.ParentPinViewModel
import tv.garrorel.app.presentation.profile_select.ProfileSelectViewModel
import tv.garrorel.app.presentation.search.viewmodel.SearchViewModel
import tv.garrorel.app.presentation.setting.ContentFragmentViewModel
import tv.garrorel.app.presentation.setting.EditLanguageViewModel
import tv.garrorel.app.presentation.setting.EditUserViewModel
import tv.garrorel.app.presentation.setting.SettingViewModel
import tv.garrorel.app.presentation.setting.items.DeviceSettingViewModel
import tv.garrorel.app.presentation.setting.items.ParentSettingViewModel
import tv.garrorel.app.presentation.setting.items.SubscriptionSettingViewModel
import tv.garrorel.app.presentation.setting.items.UserPreferenceViewModel
import tv.garrorel.app.presentation.setting.items.UserSettingViewModel
import tv.garrorel.app.presentation.splash.SplashViewModel
import tv.garrorel.app.presentation.signIn.QRViewModel
import tv.garrorel.app.presentation.subscription.SubscriptionViewModel
import tv.garrorel.app.presentation.subscription.dialog.AlreadySubscribedDialogViewModel
import tv.garrorel.app.presentation.subscription.dialog.SubscriptionDialogViewModel
import tv.garrorel.app.presentation.subscription.dialog.SubscriptionPreviewDialogViewModel
import tv.garrorel.app.presentation.subscription.dialog.UserDialogViewModel
import tv.garrorel.app.presentation.subscription.payments.PaymentFailedViewModel
import tv.garrorel.app.presentation.subscription.payments.AwaitingPaymentViewModel
import tv.garrorel.app.presentation.subscription.payments.PaymentSuccessfulViewModel
import tv.garrorel.app.presentation.subscription.payments.UPIMobileViewModel
import tv.garrorel.app.presentation.subscription.payments.UPIViewModel
import tv.garrorel.app.presentation.upgrade.UpgradeGoldViewModel
import tv.garrorel.app.presentation.upgrade.UpgradeViewModel
import tv.garrorel.app.presentation.upgrade.dialog.UpgradeDialogViewModel
import tv.garrorel.app.presentation.watchList.EmptyWatchlistViewModel
import tv.garrorel.app.presentation.watchList.NotLoggedViewModel
import tv.garrorel.app.presentation.deeplink.DeeplinkManager
import tv.garrorel.app.presentation.deeplink.IDeeplinkManager
import tv.garrorel.app.presentation.utils.PhoneUtil
import tv.garrorel.app.presentation.action.ActionViewModel
import tv.garrorel.app.presentation.browse.presentation.DashboardViewModel
import tv.garrorel.app.presentation.watchList.WatchListViewModel

/**
 * The presentation layer: the view models every screen asks for, the dispatcher they run their
 * work on, and the deep-link resolver.
 */
val applicationModule = module {
    single<CoroutineDispatcher> { Dispatchers.IO }
    single<IDeeplinkManager> { DeeplinkManager(get(), get(), get(), get(), get(), get()) }
    factory { PhoneUtil() }

    viewModel { AlreadySubscribedDialogViewModel(get()) }
    viewModel { AppUpdateDialogViewModel(get(), get()) }
    viewModel { AwaitingPaymentViewModel(get(), get(), get(), get()) }
    viewModel { ContentFragmentViewModel(get(), get(), get(), get(), get(), get(), get(), get()) }
    viewModel { DeviceSettingViewModel(get(), get(), get()) }
    viewModel { EditLanguageViewModel(get(), get(), get(), get()) }
    viewModel { EditUserViewModel(get(), get(), get(), get(), get(), get(), get(), get()) }
    viewModel { EmptyWatchlistViewModel(get(), get(), get()) }
    viewModel { ErrorPlayerViewModel(get(), get(), get()) }
    viewModel { ErrorResponseViewModel(get(), get()) }
    viewModel { ErrorViewModel(get(), get()) }
    viewModel { ExitDialogViewModel(get(), get()) }
    viewModel { MovieViewModel(get(), get(), get(), get(), get()) }
    viewModel { NotLoggedViewModel(get(), get(), get()) }
    viewModel { ParentSettingViewModel(get(), get(), get()) }
    viewModel { ParentPinViewModel(get(), get(), get(), get(), get()) }
    viewModel { PaymentFailedViewModel(get(), get()) }
    viewModel { PaymentSuccessfulViewModel(get(), get()) }
    viewModel { ProfileSelectViewModel(get(), get(), get(), get(), get(), get(), get()) }
    viewModel { QRViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    viewModel { SearchViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    viewModel { SettingViewModel(get(), get(), get(), get(), get(), get(), get()) }
    viewModel { SplashViewModel(get(), get(), get(), get(), get(), get(), get(), get()) }
    viewModel { SubscriptionDialogViewModel(get(), get(), get(), get()) }
    viewModel { SubscriptionPreviewDialogViewModel(get(), get(), get(), get()) }
    viewModel { SubscriptionSettingViewModel(get(), get(), get(), get(), get()) }
    viewModel { SubscriptionViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    viewModel { UPIViewModel(get(), get(), get(), get(), get(), get()) }
    viewModel { UPIMobileViewModel(get(), get(), get(), get()) }
    viewModel { UpgradeDialogViewModel(get()) }
    viewModel { UpgradeGoldViewModel(get(), get(), get()) }
    viewModel { UpgradeViewModel(get(), get(), get()) }
    viewModel { UserDialogViewModel(get(), get()) }
    viewModel { UserPreferenceViewModel(get(), get(), get()) }
    viewModel { UserSettingViewModel(get(), get(), get(), get(), get()) }
    viewModel { ActionViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    viewModel { WatchListViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    viewModel { DashboardViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
}
