/*
 * Reports network connectivity, both as a one-off check on a Context and as a LiveData. The
 * LiveData reads the state when it gains an active observer, and it listens for connectivity
 * broadcasts only until no observer is active.
 */
package tv.garrorel.app.presentation.base

import android.content.Context
import android.net.ConnectivityManager

fun Context.isConnected(): Boolean {
    val connectivityManager = this
        .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    // Yields false when the connectivity service is unavailable or there is no active network.
    return connectivityManager?.run {
        activeNetworkInfo?.run {
            isConnected
        } ?: false
    } ?: false
}

/**
 * The extension above compiles to a static method taking a Context, so this overload needs another
 * JVM name to avoid a signature clash.
 */
@JvmName("isConnectedContext")
fun isConnected(context: Context): Boolean = context.isConnected()

/**
 * Emits the connection state now and on every connectivity change while observed.
 */
@Suppress("DEPRECATION")
class ConnectionLiveData(private val context: Context) : androidx.lifecycle.LiveData<Boolean>() {

    private val receiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(c: Context?, intent: android.content.Intent?) {
            postValue(context.isConnected())
        }
    }

    override fun onActive() {
        value = context.isConnected()
        context.registerReceiver(receiver, android.content.IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onInactive() {
        context.unregisterReceiver(receiver)
    }
}
