/*
 * The camera screens' media permission (the gallery's videos and images): register() binds a request to the
 * screen in its onCreate; requestStorage() answers at once when the permission is held, else after asking.
 */
package helpers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The state is process-wide: one launcher and one pending callback. The most recently registered
 * fragment serves every request. A second request made before the first is answered replaces the
 * first callback, which is then never called.
 */
object PermissionHelper {
    private var launcher: ActivityResultLauncher<String>? = null
    private var pending: ((Boolean) -> Unit)? = null

    /**
     * From API 33 on, the video media permission is asked for. On earlier versions, the external
     * storage read permission is asked for.
     */
    private val storage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_VIDEO
    else Manifest.permission.READ_EXTERNAL_STORAGE

    /**
     * registerForActivityResult must be called before the fragment is started, for example in
     * onCreate, or it throws.
     */
    fun register(fragment: Fragment) {
        val registered = fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            pending?.invoke(granted)
            // Each callback answers one request only.
            pending = null
        }
        launcher = registered
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // The fields are cleared only if no later fragment has registered since.
                // Destroying an older screen therefore keeps a newer screen's launcher.
                if (launcher === registered) {
                    launcher = null
                    pending = null
                }
            }
        })
    }

    fun requestStorage(context: Context, onResult: (Boolean) -> Unit) {
        if (ContextCompat.checkSelfPermission(context, storage) == PackageManager.PERMISSION_GRANTED) {
            onResult(true)
        } else {
            pending = onResult
            // If no launcher is registered, nothing is asked and onResult is not called yet. The
            // callback waits in pending until a result arrives or the fragment is destroyed.
            launcher?.launch(storage)
        }
    }
}
