/*
 * Resolves IClevertap from Koin on demand: each invoke fetches the Koin scope tied to callbacks
 * and looks the type up there with the stored qualifier and parameters. Construction only stores
 * the fields, so lookup failures surface from invoke.
 */
package tv.garrorel.app.presentation

import android.content.ComponentCallbacks
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import tv.garrorel.app.presentation.utils.clevertap.IClevertap

class ClevertapProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?
) : Lambda<IClevertap>(0), Function0<IClevertap> {

    override fun invoke(): IClevertap =
        callbacks.getKoinScope().get(IClevertap::class, qualifier, parameters)
}
