/*
 * Defers building the Koin ViewModelProvider.Factory for MovieViewModel until invoke runs, then
 * creates it from owner, scope, qualifier and parameters. The view model itself is made later by
 * that factory.
 */
package tv.garrorel.app.presentation

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import tv.garrorel.app.presentation.movie.MovieViewModel

class MovieViewModelFactory(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?,
    private val scope: Scope
) : Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {

    /**
     * null goes in the state-definition position; the other inputs are forwarded as stored.
     */
    override fun invoke(): ViewModelProvider.Factory =
        getViewModelFactory(owner, MovieViewModel::class, qualifier, parameters, null, scope)
}
