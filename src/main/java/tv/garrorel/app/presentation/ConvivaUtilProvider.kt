/*
 * Gives deferred access to IConvivaUtil: nothing is resolved when the object is built, and each
 * invoke asks the Koin scope of callbacks for the type using the saved qualifier and parameters.
 */
package tv.garrorel.app.presentation

import android.content.ComponentCallbacks
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import tv.garrorel.app.presentation.conviva.IConvivaUtil

class ConvivaUtilProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?
) : Lambda<IConvivaUtil>(0), Function0<IConvivaUtil> {

    override fun invoke(): IConvivaUtil =
        callbacks.getKoinScope().get(IConvivaUtil::class, qualifier, parameters)
}
