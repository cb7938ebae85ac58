/*
 * Koin definitions of the sound screen.
 */
package modules

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import sounddata.SoundRepository
import sounddata.SoundService
import soundviewmodels.SoundDetailViewModel

/**
 * Wires the sound screen for Koin: one SoundService and one SoundRepository built on it per
 * container, and a SoundDetailViewModel per owner built on that repository. create returns the
 * same module each time.
 */
object SoundModule {
    private val module = module {
        single { SoundService() }
        single { SoundRepository(get()) }
        viewModel { SoundDetailViewModel(get()) }
    }

    fun create(): Module = module
}
