/*
 * Function object returning the activity's ViewModelStore, read afresh on each call.
 */
package tv.garrorel.app.presentation.playback

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ErrorPlayerViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
