/*
 * Invoking it returns the activity's ViewModelStore, read from the activity on every call.
 */
package tv.garrorel.app.presentation

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

class SplashViewModelStore(private val activity: ComponentActivity) : Lambda<ViewModelStore>(0),
    Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore = activity.viewModelStore
}
