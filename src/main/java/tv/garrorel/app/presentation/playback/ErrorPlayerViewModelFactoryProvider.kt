/*
 * Function object that builds a Koin ViewModelProvider.Factory for ErrorPlayerViewModel, tied to
 * the given store owner and scope, with optional qualifier and parameters.
 */
package tv.garrorel.app.presentation.playback

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import tv.garrorel.app.presentation.error.player.ErrorPlayerViewModel

internal class ErrorPlayerViewModelFactoryProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
    private val scope: Scope,
) : () -> ViewModelProvider.Factory {
    /**
     * A new factory is built on each call, and extras are passed as null.
     */
    override fun invoke(): ViewModelProvider.Factory =
        getViewModelFactory(owner, ErrorPlayerViewModel::class, qualifier, parameters, null, scope)
}
