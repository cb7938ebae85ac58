/*
 * Builds, on demand, a Koin view-model factory for DetailsViewModel from the produced owner,
 * passing along the qualifier, parameters and scope.
 */
package tv.garrorel.app.presentation.details.presentation

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

import tv.garrorel.app.presentation.details.viewmodel.DetailsViewModel

class SharedViewModelFactoryProvider (
private val ownerProducer: Function0<ViewModelStoreOwner>,
private val qualifier: Qualifier?,
private val parameters: ParametersDefinition?,
private val scope: Scope,
 ) : Function0<ViewModelProvider.Factory> {
 override operator fun invoke() : ViewModelProvider.Factory {
 // The producer is called here rather than at construction, so the owner is looked up only when
 // the factory is needed.
 val owner = ownerProducer() 
 return getViewModelFactory(owner, DetailsViewModel::class, qualifier, parameters, null, scope)
 }
 }
