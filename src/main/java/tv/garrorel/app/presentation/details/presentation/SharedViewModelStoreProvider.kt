/*
 * Returns the ViewModelStore of whatever owner the producer yields, and looks it up again on each
 * invoke.
 */
package tv.garrorel.app.presentation.details.presentation

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class SharedViewModelStoreProvider (private val ownerProducer: Function0<ViewModelStoreOwner>) : Function0<ViewModelStore> {
    override operator fun invoke() : ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
