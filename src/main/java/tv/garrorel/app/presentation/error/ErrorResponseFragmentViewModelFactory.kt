/*
 * Creates a Koin view model factory for ErrorResponseViewModel when invoked: it calls the owner
 * producer each time, then passes that store owner with the optional qualifier, optional
 * parameters and the fixed scope to getViewModelFactory.
 */
package tv.garrorel.app.presentation.error

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class ErrorResponseFragmentViewModelFactory(private val owner: (() -> ViewModelStoreOwner), private val qualifier: Qualifier? = null, private val parameters: (() -> ParametersHolder)? = null, private val scope: Scope) : Function0<ViewModelProvider.Factory?> {
    override fun invoke(): ViewModelProvider.Factory {
        // The owner is produced per call, so a later owner is picked up.
        val storeOwner = owner()
        return getViewModelFactory(storeOwner, ErrorResponseViewModel::class, qualifier, parameters, scope = scope)
    }
}
