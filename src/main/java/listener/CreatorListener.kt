/*
 * What the creator's screens tell their host activity: recording, music choice, content created or uploaded.
 */
package listener

import com.miriria.domain.entities.creator.music.MusicInfo
import content.ContentEventListener

interface CreatorListener {
    fun onContentUploaded(uuid: String?)
    fun onStartRecording()
    fun onRecordingStateChanged(isVideoRecording: Boolean)
    fun onRecordingReset()
    fun onMusicSelected(info: MusicInfo?)
    fun onStartContentUpdate()
    fun onContentCreated(isRecordingStopped: Boolean, path: String?, eventListener: ContentEventListener?)
    fun onContentCancelled()
}
