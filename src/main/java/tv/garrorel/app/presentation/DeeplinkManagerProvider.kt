package tv.garrorel.app.presentation

import android.content.ComponentCallbacks
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import tv.garrorel.app.presentation.deeplink.IDeeplinkManager

/**
 * Looks up IDeeplinkManager in the Koin scope of callbacks on each invoke; a null qualifier and
 * parameters select the default definition.
 */
class DeeplinkManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?
) : Lambda<IDeeplinkManager>(0), Function0<IDeeplinkManager> {

    override fun invoke(): IDeeplinkManager =
        callbacks.getKoinScope().get(IDeeplinkManager::class, qualifier, parameters)
}
