package tv.garrorel.app.service

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class AppLifecycleObserver(private val onAppBackgrounded: () -> Unit) :
    DefaultLifecycleObserver {
    /**
     * Runs the callback every time the observed owner stops, after the default handling.
     */
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // onStop: The app has become invisible to the user
        onAppBackgrounded.invoke()
    }
}
