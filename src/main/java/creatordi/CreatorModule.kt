/*
 * The creator's Koin definitions.
 */
package creatordi

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import session.SessionManager
import shared.SharedCreatorViewModel
import viewmodel.CreatorViewModel
import viewmodel.PostVideoViewModel
import xk.SettingsRepository
import xl.DraftRepository

private val module = module {
    // The signed-in check of an SDK launch (AppBaseActivity.sessionManager()).
    single { SessionManager(get()) }
    viewModel { PostVideoViewModel() }
    // The camera screens: settings and drafts, the square screen's state, and what the music picker hands over.
    single { SettingsRepository(androidContext().getSharedPreferences("creator_settings", 0)) }
    single { DraftRepository(androidContext().getSharedPreferences("creator_drafts", 0)) }
    factory { CreatorViewModel(get(), get()) }
    single { SharedCreatorViewModel() }
}

fun creatorModule(): Module = module
