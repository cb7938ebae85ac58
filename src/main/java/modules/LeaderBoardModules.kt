/*
 * Koin definitions of the leaderboard screen.
 */
package modules

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import viewmodel.LeaderBoardViewModel

/**
 * Holds one Koin module that builds a LeaderBoardViewModel with no arguments; leaderBoardModule
 * returns that same module on every call.
 */
object LeaderBoardModules {
    private val module = module {
        viewModel { LeaderBoardViewModel() }
    }

    fun leaderBoardModule(): Module = module
}
