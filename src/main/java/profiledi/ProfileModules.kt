/*
 * Koin definitions of the profile screens (ProfileActivity loads them), with the feed's module that holds the
 * session store.
 */
package profiledi

import di.FeedModules
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import viewmodel.ProfileViewModel

private val profileModule = module {
    viewModel { ProfileViewModel() }
    single { repository.ProfileRepository() }
    viewModel { viewmodel.ChangePasswordUseCase(get()) }
    viewModel { viewmodel.BlockedAccountsViewModel(get()) }
    viewModel { lq.ResetPasswordViewModel(get()) }
    viewModel { viewmodel.ProfileEditViewModel(get()) }
    single { store.LinkedAccountsStore(get()) }
    viewModel { lq.AccountViewModel(get()) }
}

fun profileModules(): List<Module> = listOf(FeedModules.feedModule(), profileModule)
