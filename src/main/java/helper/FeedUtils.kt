/*
 * Feed paging and connectivity helpers.
 */
package helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Stateless helpers. Each result depends only on its arguments.
 */
object FeedUtils {
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // There is no active network, or it has no capabilities, so the device counts as offline.
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun resolveLayoutType(appConfig: session.AppConfig, config: config.SdkConfig, user: session.UserRepository): mode.UiMode = appConfig.mode()

    /**
     * Null and empty lists both give "". Entries are joined by commas without spaces, so ["a","b"]
     * gives "a,b".
     */
    fun labelsToString(labels: List<String>?): String = labels.orEmpty().joinToString(",")

    fun hashtagsToString(hashtags: List<String>?): String = hashtags.orEmpty().joinToString(",")

    /** Pages needed for total items at pageSize a page, e.g. 12 items at 10 make 2 pages. */
    fun calculateTotalPages(total: Int, pageSize: Int): Int = (total + pageSize - 1) / pageSize
}
