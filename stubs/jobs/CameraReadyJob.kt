// Stand-in for the camera layer's camera-ready job of the square camera screen: once the stand-in camera is open,
// the timer and filter buttons work and the progress bar is full.
package jobs

import com.miriria.creator.ui.square.CreatorFragment
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class CameraReadyJob(private val fragment: CreatorFragment, continuation: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.cameraReady = true
        fragment.updateProgress()
    }
}
