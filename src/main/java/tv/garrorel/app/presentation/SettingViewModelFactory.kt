/*
 * Packages the creation of a Koin-backed ViewModelProvider.Factory for SettingViewModel as a
 * zero-argument function, so the factory is requested only when invoke runs and not when this
 * object is built.
 */
package tv.garrorel.app.presentation

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import tv.garrorel.app.presentation.setting.SettingViewModel

/**
 * scope is where the definition is resolved from, and the state definition handed over is always
 * null.
 */
class SettingViewModelFactory(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?,
    private val scope: Scope
) : Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {

    /**
     * qualifier and parameters are forwarded unchanged; SettingViewModel receives them only when the
     * provider actually creates a new instance.
     */
    override fun invoke(): ViewModelProvider.Factory =
        getViewModelFactory(owner, SettingViewModel::class, qualifier, parameters, null, scope)
}
