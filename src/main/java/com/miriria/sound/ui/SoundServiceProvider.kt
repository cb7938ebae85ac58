/*
 * Resolves a SoundService from the Koin container of the given component, with the optional
 * qualifier and parameters, doing a new lookup on every invoke.
 */
package com.miriria.sound.ui

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import sounddata.SoundService

/**
 * Provides values of type [SoundService]
 */
class SoundServiceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> SoundService {
    override fun invoke(): SoundService =
        callbacks.getKoin().get(clazz = SoundService::class, qualifier, parameters)
}
