/*
 * Koin definitions of the challenge screen.
 */
package challengesdi

import detail.ChallengesDetailViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Each view-model owner gets its own ChallengesDetailViewModel, built with no dependencies.
 */
private val module = module {
    viewModel { ChallengesDetailViewModel() }
}

/**
 * Returns the same module instance on every call.
 */
fun challengesModule(): Module = module
