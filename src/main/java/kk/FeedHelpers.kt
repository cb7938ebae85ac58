/*
 * The home feed's helpers: where an error came from, the connection watcher that retries a load, and the
 * status bar over the feed.
 */
package kk

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.view.View
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

enum class ErrorSource { VIDEO_LIST, LIKE_LIST }

/** Tells its listeners when the connection comes and goes (one watcher per process). */
class ConnectivityWatcher private constructor(context: Context) {
    interface Listener {
        fun onStateChanged(isAvailable: Boolean)
    }

    private val listeners = mutableListOf<Listener>()

    init {
        context.getSystemService(ConnectivityManager::class.java)?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = notify(true)
            override fun onLost(network: Network) = notify(false)
        })
    }

    private fun notify(available: Boolean) = listeners.toList().forEach { it.onStateChanged(available) }

    fun addListener(listener: Listener) {
        listeners += listener
    }

    fun removeListeners() = listeners.clear()

    companion object {
        private var instance: ConnectivityWatcher? = null

        @Synchronized
        fun getInstance(context: Context): ConnectivityWatcher =
            instance ?: ConnectivityWatcher(context.applicationContext).also { instance = it }
    }
}

object StatusBarUtils {
    /** The feed draws under the status bar; its top bar moves below it. */
    fun applyInsets(activity: Activity, root: View, topBar: View?) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            topBar?.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, 0, 0)
            insets
        }
    }

    fun resetStatusBar(activity: Activity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }
}
