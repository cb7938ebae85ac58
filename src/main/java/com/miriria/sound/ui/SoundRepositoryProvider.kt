/*
 * Resolves a SoundRepository from the Koin container of the given component, with the optional
 * qualifier and parameters, doing a new lookup on every invoke.
 */
package com.miriria.sound.ui

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import sounddata.SoundRepository

/**
 * Provides values of type [SoundRepository]
 */
class SoundRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> SoundRepository {
    override fun invoke(): SoundRepository =
        callbacks.getKoin().get(clazz = SoundRepository::class, qualifier, parameters)
}
