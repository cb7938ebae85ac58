/*
 * Returns the ViewModelStore of whatever owner the producer yields, calling the producer anew on
 * each invoke.
 */
package tv.garrorel.app.presentation.error

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

internal class ErrorResponseFragmentViewModelStoreProvider(private val ownerProducer: (() -> ViewModelStoreOwner)) : Function0<ViewModelStore> {
    override fun invoke() = ownerProducer.invoke().viewModelStore
}
