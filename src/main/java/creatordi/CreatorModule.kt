/*
 * The creator's Koin definitions.
 */
package creatordi

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import session.SessionManager
import viewmodel.PostVideoViewModel

private val module = module {
    // The signed-in check of an SDK launch (AppBaseActivity.sessionManager()).
    single { SessionManager(get()) }
    viewModel { PostVideoViewModel() }
}

fun creatorModule(): Module = module
