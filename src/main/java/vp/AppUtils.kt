/*
 * The app's version name as the account screens show it.
 */
package vp

import android.content.Context

object AppUtils {
    fun version(context: Context): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull().orEmpty()
}
