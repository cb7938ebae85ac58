package tv.garrorel.app.presentation

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

class NavigationMenuViewModelStore(private val activity: ComponentActivity) : Lambda<ViewModelStore>(0),
    Function0<ViewModelStore> {

    /**
     * Activity-level store: everything using it shares one set of view models.
     */
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
