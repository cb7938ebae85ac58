/*
 * The rewards helpers (package extensions) under the names the my-coupons screen uses.
 */
package vp

import android.app.Activity
import android.view.View
import config.ConfigModule
import extensions.hide as hideView
import extensions.show as showView

fun View.show() = showView()

fun View.hide() = hideView()

fun pageCount(total: Int, pageSize: Int): Int = extensions.pagesFor(total, pageSize)

fun Activity.openLogin(config: Lazy<ConfigModule>, source: String) = extensions.openLoginPrompt(this, config, source)
