/*
 * The sound chosen for the next recording: its title (the camera screens' music label) and the live title they
 * observe. The music picker sets it through CreatorEventsJob; a finished recording resets it.
 */
package music

import androidx.lifecycle.MutableLiveData

object MusicSelection {
    var title: String = ""

    val titleLiveData = MutableLiveData<String>()
}
