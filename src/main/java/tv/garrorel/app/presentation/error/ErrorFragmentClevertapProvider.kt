/*
 * Lazily resolves the IClevertap instance from the Koin scope of the given component callbacks,
 * passing through the optional qualifier and parameter producer, so that it can back a delegated
 * injection.
 */
package tv.garrorel.app.presentation.error

import android.content.ComponentCallbacks
import kotlin.jvm.functions.Function0
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import tv.garrorel.app.presentation.utils.clevertap.IClevertap

internal class ErrorFragmentClevertapProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier? = null, private val parameters: (() -> ParametersHolder)? = null) : Function0<IClevertap> {
    override fun invoke(): IClevertap = callbacks.getKoinScope().get(IClevertap::class, qualifier, parameters)
}
