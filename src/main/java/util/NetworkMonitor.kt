/*
 * Tells one registered listener when the device's connectivity changes.
 */
package util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/**
 * Process-wide connectivity watcher that holds at most one system callback at a time. Getting an
 * instance from getInstance and calling register again always replaces the previous listener, so
 * only the last registered listener is told of changes.
 */
class NetworkMonitor private constructor(context: Context) {
    interface Listener {
        fun onNetworkChanged(isConnected: Boolean)

        fun onNetworkError(state: NetworkState, error: Throwable)
    }

    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var callback: ConnectivityManager.NetworkCallback? = null

    fun register(listener: Listener) {
        // Unregistering first means a second register call drops the earlier callback instead of
        // leaving two callbacks that both notify listeners.
        unregister()
        val cb = object : ConnectivityManager.NetworkCallback() {
            // A default network becoming available is reported as true, and losing it as false.
            override fun onAvailable(network: Network) = listener.onNetworkChanged(true)

            override fun onLost(network: Network) = listener.onNetworkChanged(false)
        }
        connectivity.registerDefaultNetworkCallback(cb)
        callback = cb
    }

    fun unregister() {
        // unregisterNetworkCallback throws if the callback is no longer registered; runCatching
        // absorbs that, so calling unregister twice or before register does nothing.
        callback?.let { runCatching { connectivity.unregisterNetworkCallback(it) } }
        callback = null
    }

    companion object {
        @Volatile
        private var instance: NetworkMonitor? = null

        /**
         * Double-checked locking on the volatile field creates a single instance. It keeps the
         * application context, so the monitor outlives no Activity it was given.
         */
        fun getInstance(context: Context): NetworkMonitor =
            instance ?: synchronized(this) { instance ?: NetworkMonitor(context.applicationContext).also { instance = it } }
    }
}
