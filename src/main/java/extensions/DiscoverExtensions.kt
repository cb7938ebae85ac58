/*
 * Helpers of the discover screen: loading shimmer and keyboard, the screen mode, the network check, page
 * counts, 1-based rail positions for analytics and the login prompt.
 */
package extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.facebook.shimmer.ShimmerFrameLayout
import com.miriria.presentation.dialog.LoginDialog
import config.ConfigModule
import config.SdkConfig
import helper.FeedUtils
import mode.UiMode
import session.AppConfig
import session.SessionManager

object DiscoverHelpers {
    fun startShimmer(layout: ShimmerFrameLayout) = layout.startShimmer()

    fun stopShimmer(layout: ShimmerFrameLayout) = layout.stopShimmer()

    fun hideKeyboardFrom(view: View) {
        view.context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

/** The mode the remote config sets for the SDK's screens (DEFAULT when it sets none). */
fun getScreenMode(appConfig: AppConfig, config: SdkConfig, sessionManager: SessionManager): UiMode = appConfig.mode()

fun isNetworkAvailable(context: Context): Boolean = FeedUtils.isNetworkAvailable(context)

/** Pages of limit items that hold total items. */
fun pageCount(total: Int, limit: Int): Int = FeedUtils.calculateTotalPages(total, limit)

/** The 1-based position of a tapped rail item, as analytics reports it. */
fun railIndex(position: Int): Int = position + 1

/** position (1-based) kept within a rail of size items. */
fun railItemIndex(size: Int, position: Int): Int = position.coerceIn(1, maxOf(size, 1))

/** Asks a signed-out user to log in (the SDK's login prompt). */
fun showLogin(activity: Activity, configModule: Lazy<ConfigModule>, screen: String) {
    activity.startActivity(Intent(activity, LoginDialog::class.java))
}
