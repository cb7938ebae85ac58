// Stand-in for the camera layer's start-of-recording job of the square camera screen: the time recorded starts at
// zero and the host hears that a recording started (CreatorListener.onStartRecording).
package jobs

import com.miriria.creator.ui.square.CreatorFragment
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import listener.CreatorListener

class StartRecordingJob(private val fragment: CreatorFragment, continuation: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.viewModel.recordedMs.value = 0L
        (fragment.activity as? CreatorListener)?.onStartRecording()
    }
}
