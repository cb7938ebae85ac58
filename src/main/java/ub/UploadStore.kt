/*
 * The chosen sound's title under the name the vertical camera screen uses: music.MusicSelection.
 */
package ub

import music.MusicSelection

object UploadStore {
    fun titleLiveData() = MusicSelection.titleLiveData

    fun currentTitle(): String = MusicSelection.title

    fun setTitle(title: String) {
        MusicSelection.title = title
    }
}
