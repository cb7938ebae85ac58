/*
 * Opens the app's system settings, where a refused permission can be given.
 */
package utils

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment

object PermissionUtils {
    fun openAppSettings(fragment: Fragment) {
        fragment.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", fragment.requireContext().packageName, null)))
    }
}
