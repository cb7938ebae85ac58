package tv.garrorel.app.presentation.base

import android.content.Context
import android.net.ConnectivityManager

/**
 * Returns false when the service is unavailable or there is no active network.
 */
fun Context.isConnected(): Boolean {
    val connectivityManager = this
        .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    return connectivityManager?.run {
        activeNetworkInfo?.run {
            isConnected
        } ?: false
    } ?: false
}
