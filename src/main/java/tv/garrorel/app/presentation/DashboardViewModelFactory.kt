/*
 * Produces a Koin-backed ViewModelProvider.Factory for DashboardViewModel only when invoked, bound
 * to owner and resolving from scope. The factory itself creates no view model until a
 * ViewModelProvider asks it for one.
 */
package tv.garrorel.app.presentation

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import tv.garrorel.app.presentation.browse.presentation.DashboardViewModel

class DashboardViewModelFactory(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?,
    private val scope: Scope
) : Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {

    /**
     * The fifth argument, a state definition, is null; qualifier and parameters pass through
     * unchanged.
     */
    override fun invoke(): ViewModelProvider.Factory =
        getViewModelFactory(owner, DashboardViewModel::class, qualifier, parameters, null, scope)
}
