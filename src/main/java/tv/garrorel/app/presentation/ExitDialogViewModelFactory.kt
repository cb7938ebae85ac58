/*
 * Holds the inputs for ExitDialogViewModel's Koin factory and hands them to getViewModelFactory
 * only when invoked, so obtaining the factory is deferred to the caller.
 */
package tv.garrorel.app.presentation

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import tv.garrorel.app.presentation.exit.ExitDialogViewModel

/**
 * All four fields are fixed at construction and read only inside invoke, so every call repeats
 * getViewModelFactory with identical inputs and a null state definition.
 */
class ExitDialogViewModelFactory(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?,
    private val scope: Scope
) : Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {

    /**
     * Only the factory is made here; ExitDialogViewModel is built later by Koin within scope,
     * using qualifier and parameters.
     */
    override fun invoke(): ViewModelProvider.Factory =
        getViewModelFactory(owner, ExitDialogViewModel::class, qualifier, parameters, null, scope)
}
