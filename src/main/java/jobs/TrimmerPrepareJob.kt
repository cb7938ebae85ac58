/*
 * Readies the trimmer: the recording is kept as a draft, and the trimmer's extras carry where the video came
 * from, the chosen sound and the recording limit.
 */
package jobs

import com.miriria.creator.ui.CreatorActivity
import com.miriria.creator.ui.square.CreatorFragment
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class TrimmerPrepareJob(private val fragment: CreatorFragment, continuation: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (fragment.uploadSource == "camera-upload") fragment.outputPath?.let { fragment.viewModel.saveDraft(it) }
        fragment.trimmingExtras.putString("uploadSource", fragment.uploadSource)
        fragment.trimmingExtras.putString("soundId", (fragment.activity as? CreatorActivity)?.getSoundId())
        fragment.trimmingExtras.putLong("maxDuration", fragment.maxDuration)
    }
}
