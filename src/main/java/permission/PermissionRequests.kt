/*
 * Runtime permissions of the profile photo: the fragment registers the request launcher in onCreate, the camera and
 * gallery ask through it and hear whether the permission is granted.
 */
package permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

private var launcher: ActivityResultLauncher<String>? = null
private var pending: ((Boolean) -> Unit)? = null

fun Fragment.registerPermissionLauncher() {
    launcher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        pending?.invoke(granted)
        pending = null
    }
}

private fun Context.request(permission: String, onResult: (Boolean) -> Unit) {
    val ask = launcher
    when {
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED -> onResult(true)
        ask == null -> onResult(false)
        else -> {
            pending = onResult
            ask.launch(permission)
        }
    }
}

fun Context.requestCameraPermission(onResult: (Boolean) -> Unit) = request(Manifest.permission.CAMERA, onResult)

fun Context.requestGalleryPermission(onResult: (Boolean) -> Unit) = request(
    if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE,
    onResult
)
