/*
 * Wraps the Koin factory lookup for NavigationMenuViewModel in a zero-argument function, so it
 * runs only when invoked. The returned ViewModelProvider.Factory later resolves the view model
 * from scope with qualifier and parameters.
 */
package tv.garrorel.app.presentation

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import tv.garrorel.app.presentation.menu.presentation.NavigationMenuViewModel

class NavigationMenuViewModelFactory(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?,
    private val scope: Scope
) : Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {

    /**
     * Passes null as the state definition; owner, qualifier, parameters and scope are forwarded
     * exactly as given at construction.
     */
    override fun invoke(): ViewModelProvider.Factory =
        getViewModelFactory(owner, NavigationMenuViewModel::class, qualifier, parameters, null, scope)
}
