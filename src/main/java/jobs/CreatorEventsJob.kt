/*
 * A camera screen's events job: a sound chosen in the music picker becomes the screen's music label and the
 * host's sound (CreatorListener.onMusicSelected).
 */
package jobs

import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import listener.CreatorListener
import music.MusicSelection
import org.koin.java.KoinJavaComponent
import shared.SharedCreatorViewModel

class CreatorEventsJob(private val fragment: Fragment, continuation: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        KoinJavaComponent.get<SharedCreatorViewModel>(SharedCreatorViewModel::class.java).musicEvents.collect { info ->
            (fragment.activity as? CreatorListener)?.onMusicSelected(info)
            MusicSelection.title = info.title.orEmpty()
            MusicSelection.titleLiveData.setValue(MusicSelection.title)
        }
    }
}
