/*
 * Returns the activity's ViewModelStore on each invoke instead of holding a reference to it.
 */
package tv.garrorel.app.presentation

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

class UserManagementViewModelStore(private val activity: ComponentActivity) : Lambda<ViewModelStore>(0),
    Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore = activity.viewModelStore
}
