/*
 * Delays creation of the Koin ViewModelProvider.Factory for UserManagementViewModel until invoke
 * runs, using owner, qualifier, parameters and scope captured at construction.
 */
package tv.garrorel.app.presentation

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class UserManagementViewModelFactory(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?,
    private val scope: Scope
) : Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {

    /**
     * null fills the state-definition slot; the view model is resolved from scope when the factory
     * creates it.
     */
    override fun invoke(): ViewModelProvider.Factory =
        getViewModelFactory(owner, UserManagementViewModel::class, qualifier, parameters, null, scope)
}
