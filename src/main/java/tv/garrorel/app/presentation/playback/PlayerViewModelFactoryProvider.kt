/*
 * Function object building a Koin ViewModelProvider.Factory for PlayerViewModel from the given
 * store owner, scope, optional qualifier and lazily supplied parameters.
 */
package tv.garrorel.app.presentation.playback

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class PlayerViewModelFactoryProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
    private val scope: Scope,
) : () -> ViewModelProvider.Factory {
    /**
     * Each call builds a new factory and passes null extras.
     */
    override fun invoke(): ViewModelProvider.Factory =
        getViewModelFactory(owner, PlayerViewModel::class, qualifier, parameters, null, scope)
}
