/*
 * Helpers of the rewards screens: showing and hiding views and their loading placeholder, page counts, and the
 * login prompt for a signed-out user.
 */
package extensions

import android.app.Activity
import android.content.Intent
import android.view.View
import com.facebook.shimmer.ShimmerFrameLayout
import com.miriria.presentation.dialog.LoginDialog
import config.ConfigModule
import helper.FeedUtils

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun ShimmerFrameLayout.showPlaceholder() = show()

fun ShimmerFrameLayout.hidePlaceholder() = hide()

fun pagesFor(total: Int, pageSize: Int): Int = FeedUtils.calculateTotalPages(total, pageSize)

fun calculateTotalPages(total: Int, pageSize: Int): Int = FeedUtils.calculateTotalPages(total, pageSize)

/** Asks a signed-out user to log in (LoginDialog); source names the screen that asks. */
fun openLoginPrompt(activity: Activity, config: Lazy<ConfigModule>, source: String) {
    activity.startActivity(Intent(activity, LoginDialog::class.java).putExtra("source", source))
}
