/*
 * Forwards process-wide lifecycle events to registered AppLifecycleEventCallback instances. On
 * first access the singleton adds itself to ProcessLifecycleOwner through a main-thread coroutine,
 * and onStateChanged maps ON_PAUSE, ON_STOP, ON_START and ON_RESUME to the matching callback
 * method.
 */
package com.ixletor.vstb7.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixletor.vstb7.internal.FoundationInternals
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/***
 * Class to monitor app process lifecycle
 *
 * @see AppLifecycleEventCallback
 * @hide
 */
internal object AppProcessLifecycleObserver : LifecycleEventObserver {

    /**
     * Being a set, registering the same callback twice keeps one entry, and removing an absent one
     * changes nothing.
     */
    private val appLifeCycleEventCallbacks = mutableSetOf<AppLifecycleEventCallback>()

    init {
        // addObserver is called on the main dispatcher because the lifecycle accepts observers
        // from the main thread.
        MainScope().launch {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@AppProcessLifecycleObserver)
        }
    }

    /**
     * Function to register Application lifecycle listener
     *
     * @param callback [AppLifecycleEventCallback]
     */
    fun registerAppLifecycleEventCallback(callback: AppLifecycleEventCallback) {
        appLifeCycleEventCallbacks.add(callback)
    }

    /**
     * Function to un-register Application lifecycle listener
     *
     * @param callback [AppLifecycleEventCallback]
     */
    fun unregisterAppLifecycleEventCallback(callback: AppLifecycleEventCallback) {
        appLifeCycleEventCallbacks.remove(callback)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // ON_STOP maps to background and ON_START to foreground; ON_CREATE, ON_DESTROY and ON_ANY
        // do nothing.
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                FoundationInternals.logger.info { "onAppPaused" }
                // Iterating a copy lets a callback register or unregister during dispatch without
                // disturbing this loop.
                appLifeCycleEventCallbacks.toSet().forEach {
                    it.onAppPaused()
                }
            }

            Lifecycle.Event.ON_STOP -> {
                FoundationInternals.logger.info { "onAppBackground" }
                appLifeCycleEventCallbacks.toSet().forEach {
                    it.onAppBackground()
                }
            }

            Lifecycle.Event.ON_START -> {
                FoundationInternals.logger.info { "onAppForeground" }
                appLifeCycleEventCallbacks.toSet().forEach {
                    it.onAppForeground()
                }
            }

            Lifecycle.Event.ON_RESUME -> {
                FoundationInternals.logger.info { "onAppResumed" }
                appLifeCycleEventCallbacks.toSet().forEach {
                    it.onAppResumed()
                }
            }

            else -> Unit
        }
    }
}
