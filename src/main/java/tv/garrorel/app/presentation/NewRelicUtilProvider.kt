/*
 * Looks up INewRelicUtil on demand: each invoke takes the Koin scope of callbacks and requests the
 * type with the saved qualifier and parameters. Nothing is resolved when the object is built.
 */
package tv.garrorel.app.presentation

import android.content.ComponentCallbacks
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

class NewRelicUtilProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?
) : Lambda<INewRelicUtil>(0), Function0<INewRelicUtil> {

    override fun invoke(): INewRelicUtil =
        callbacks.getKoinScope().get(INewRelicUtil::class, qualifier, parameters)
}
