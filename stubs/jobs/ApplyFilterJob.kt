// Stand-in for the camera layer's filter job of the square camera screen: the stand-in camera records with the
// chosen filter (its preview is redrawn off the main thread), then the host's loader is hidden.
package jobs

import android.graphics.Bitmap
import callbacks.CreatorHost
import com.miriria.creator.ui.square.CreatorFragment
import filter.FilterType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

class ApplyFilterJob(private val fragment: CreatorFragment, private val type: FilterType, continuation: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val camera = fragment.cameraController
        camera?.filter = type
        val frame: Bitmap? = withContext(Dispatchers.Default) { camera?.previewFrame() }
        frame?.let { fragment.binding?.cameraPreview?.setImageBitmap(it) }
        (fragment.activity as? CreatorHost)?.showLoader(false)
    }
}
