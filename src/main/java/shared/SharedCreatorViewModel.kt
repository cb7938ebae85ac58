/*
 * Shared by the creator's screens: the music picker hands the chosen sound to the camera screens.
 */
package shared

import com.miriria.domain.entities.creator.music.MusicInfo
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class SharedCreatorViewModel {
    private val music = MutableSharedFlow<MusicInfo>(extraBufferCapacity = 1)

    val musicEvents: SharedFlow<MusicInfo> = music

    fun selectMusic(info: MusicInfo) {
        music.tryEmit(info)
    }
}
