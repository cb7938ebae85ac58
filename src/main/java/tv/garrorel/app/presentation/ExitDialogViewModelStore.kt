/*
 * Returns the given activity's ViewModelStore whenever invoked, reading the property at call time
 * rather than capturing it.
 */
package tv.garrorel.app.presentation

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

class ExitDialogViewModelStore(private val activity: ComponentActivity) : Lambda<ViewModelStore>(0),
    Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore = activity.viewModelStore
}
