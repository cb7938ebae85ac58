/*
 * Whether an app is installed on the device.
 */
package utils

import android.content.pm.PackageManager

object PackageUtils {
    fun isAppInstalled(packageManager: PackageManager, packageName: String): Boolean =
        runCatching { packageManager.getPackageInfo(packageName, 0) }.isSuccess
}
