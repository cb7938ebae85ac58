/*
 * Resolves an INewRelicUtil from the Koin scope of the given component as a zero-argument
 * function, so the lookup runs on each invoke, not at construction.
 */
package tv.garrorel.app.presentation.details.presentation

import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

class NewRelicUtilProvider (
 private val callbacks: ComponentCallbacks,
 private val qualifier: Qualifier?,
 private val parameters: ParametersDefinition?,
 ) : Function0<INewRelicUtil> {
 override operator fun invoke() : INewRelicUtil = callbacks.getKoinScope().get<INewRelicUtil>(qualifier = qualifier, parameters = parameters)
 }
