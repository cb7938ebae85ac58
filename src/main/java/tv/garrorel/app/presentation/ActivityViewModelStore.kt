/*
 * Supplies the wrapped activity's ViewModelStore as a zero-argument function, reading
 * activity.viewModelStore afresh on each invoke.
 */
package tv.garrorel.app.presentation

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

class ActivityViewModelStore(private val activity: ComponentActivity) : Lambda<ViewModelStore>(0),
    Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore = activity.viewModelStore
}
