/*
 * The square camera screen's settings job: the longest recording its settings allow sets the screen's limit and
 * its progress bar.
 */
package jobs

import com.miriria.creator.ui.square.CreatorFragment
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class CreatorSettingsJob(private val fragment: CreatorFragment, continuation: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.viewModel.maxDuration.collect {
            fragment.maxDuration = it
            fragment.updateProgress()
        }
    }
}
