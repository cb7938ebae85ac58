/*
 * Function object that resolves IClevertap from the given component's Koin scope on each
 * invocation, passing the optional qualifier and lazily built parameters.
 */
package tv.garrorel.app.presentation.playback

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import tv.garrorel.app.presentation.utils.clevertap.IClevertap

internal class ClevertapInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> IClevertap {
    /**
     * Resolution happens here, not at construction.
     */
    override fun invoke(): IClevertap = callbacks.getKoinScope().get(IClevertap::class, qualifier, parameters)
}
