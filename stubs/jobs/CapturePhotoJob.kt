// Stand-in for the camera layer's capture job of the square camera screen (run on the IO dispatcher): the stand-in
// camera takes a real PNG picture into the app's cache, and the picture is handed to the host.
package jobs

import com.miriria.creator.ui.square.CreatorFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.coroutines.Continuation

class CapturePhotoJob(private val fragment: CreatorFragment, continuation: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val camera = fragment.cameraController ?: return
        val photo = camera.capturePhoto(File(fragment.requireContext().cacheDir, "IMG_${System.currentTimeMillis()}.png"))
        withContext(Dispatchers.Main) { fragment.finishWithResult(photo.path) }
    }
}
