package com.ixletor.vstb7.util

import com.ixletor.vstb7.internal.FoundationInternals

/**
 * Interface to monitor application lifecycle events
 *
 * @see AppProcessLifecycleObserver
 */
interface AppLifecycleEventCallback {

    /**
     * Callback to be called when application is Backgrounded
     */
    fun onAppBackground() {
        // Each callback has a default body that only logs, so an implementer overrides just the
        // events it needs.
        FoundationInternals.logger.warn { "OnAppBackground" }
    }

    /**
     * Callback to be called when application is Foreground
     */
    fun onAppForeground() {
        FoundationInternals.logger.warn { "OnAppForeground" }
    }

    /**
     * Callback to be called when application is Paused
     */
    fun onAppPaused() {
        FoundationInternals.logger.warn { "OnAppPaused" }
    }

    /**
     * Callback to be called when application is Resumed
     */
    fun onAppResumed() {
        FoundationInternals.logger.warn { "OnAppResumed" }
    }
}
