/*
 * The sound chosen for the next recording: its title (the camera screens' music label) and the live title they
 * observe. The music picker sets it through CreatorEventsJob; a finished recording resets it.
 */
package music

import androidx.lifecycle.MutableLiveData

object MusicSelection {
    var title: String = ""

    val titleLiveData = TitleLiveData()

    class TitleLiveData : MutableLiveData<String>() {
        /** LiveData.setValue under the name the camera screens call. */
        fun o(value: String) = setValue(value)
    }
}
