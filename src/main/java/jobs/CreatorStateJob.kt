/*
 * The square camera screen's state job: the time recorded so far shows in its timer text and progress bar.
 */
package jobs

import com.miriria.creator.ui.square.CreatorFragment
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class CreatorStateJob(private val fragment: CreatorFragment, continuation: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.viewModel.recordedMs.collect { ms ->
            if (ms > 0) {
                fragment.binding?.timerText?.text = "${ms / 1000} sec"
                fragment.binding?.recordProgress?.progress = ((fragment.maxDuration - ms) / fragment.tickInterval).toInt()
            }
        }
    }
}
