// Stand-in for the camera layer's base fragment of the vertical camera screen (VerticalCreatorFragment): it runs
// the stand-in camera (cameracore.StandInCamera), no device camera. The camera opens asynchronously, as a device
// camera does, and then calls the CameraHost back; a recording goes to a new file in the app's cache, and a posted
// recording is handed back as the selected clip. The settings, recording and events it observes come from the
// creator's own classes (SettingsRepository, CreatorEventsJob).
package yk

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import bl.CameraHost
import cameracore.CameraFacing
import cameracore.StandInCamera
import com.miriria.creator.ui.CreatorActivity
import com.miriria.creator.ui.CropImageFragment
import el.ProgressTimer
import il.SpeedMode
import jobs.CreatorEventsJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent
import res.R
import vk.CreatorCallbacks
import xk.SettingsRepository
import xl.DraftRepository
import java.io.File

open class BaseCreatorFragment : Fragment() {
    private var host: CameraHost? = null
    private var camera: StandInCamera? = null
    private var preview: ImageView? = null
    private var speedIndex = -1
    private var selectedVideoPath: String? = null
    private var countdownTimer: ProgressTimer? = null
    private var maxRecordDuration = 60_000L
    private val recordedMs = MutableStateFlow(0L)
    private val handler = Handler(Looper.getMainLooper())
    /** Where the content came from: "camera-upload" or "gallery-upload". */
    var uploadSource: String? = null
        private set

    fun attachCallbacks(host: CameraHost) {
        this.host = host
    }

    fun initCamera() {
        camera = StandInCamera(cameraFacing)
    }

    fun attachPreview(view: ImageView?) {
        preview = view
        applyCameraFacing(true)
    }

    /** Turns the camera to cameraFacing; with reopen it opens (asynchronously) and the host is called back. */
    fun applyCameraFacing(reopen: Boolean) {
        camera?.facing = cameraFacing
        if (reopen) handler.post {
            val camera = camera ?: return@post
            if (view == null) return@post
            camera.open(cameraFacing)
            preview?.setImageBitmap(camera.previewFrame())
            host?.applySavedSelection()
        }
    }

    fun closeCamera() {
        camera?.close()
    }

    fun cameraRecorder(): StandInCamera? = camera

    fun isFlashAvailable() = camera?.hasFlash() == true

    fun canRecord() = camera?.isOpen == true && recordedMs.value < maxRecordDuration

    fun resolveVideoPath(context: Context): String = File(context.cacheDir, "VID_${System.currentTimeMillis()}.mp4").path

    fun getSpeedIndex() = speedIndex

    fun setSpeedIndex(index: Int) {
        speedIndex = index
    }

    fun getSelectedVideoPath() = selectedVideoPath

    fun setSelectedVideoPath(path: String?) {
        selectedVideoPath = path
    }

    fun getCountdownTimer() = countdownTimer

    fun setCountdownTimer(timer: ProgressTimer?) {
        countdownTimer = timer
    }

    fun getRecordedDuration() = recordedMs.value

    fun setRecordedDuration(ms: Long) {
        recordedMs.value = ms
    }

    fun getMaxRecordDuration() = maxRecordDuration

    fun trackUploadSource(source: String) {
        uploadSource = source
    }

    fun getSoundIdOrNull(): String? = (activity as? CreatorActivity)?.getSoundId()?.takeIf { it.isNotEmpty() }

    /** The first speed is the preview's; the second is recorded. */
    fun applySpeed(preview: SpeedMode, recorded: SpeedMode) {
        camera?.speed = recorded.factor
    }

    suspend fun applySpeedAsync(speed: SpeedMode) {
        withContext(Dispatchers.Default) { camera?.speed = speed.factor }
        (activity as? CreatorCallbacks)?.setBusy(false)
    }

    /** Ends the recording; its file becomes the selected clip, which the host takes on (applySavedSelection). */
    suspend fun postVideo() {
        countdownTimer?.cancel()
        val file = camera?.finishCapture() ?: return
        recordedMs.value = 0L
        selectedVideoPath = file.path
        host?.applySavedSelection()
    }

    /** Takes a picture (a draft), then shows it on the image screen. */
    suspend fun saveCameraDraft() {
        val photo = camera?.capturePhoto(File(requireContext().cacheDir, "IMG_${System.currentTimeMillis()}.png")) ?: return
        KoinJavaComponent.get<DraftRepository>(DraftRepository::class.java).save(photo.path)
        withContext(Dispatchers.Main) {
            (activity as? CreatorActivity)?.loadFragment(CropImageFragment.newInstance(Uri.fromFile(photo).toString(),
                activity?.intent?.getStringExtra("hashtag_title").orEmpty()))
        }
    }

    /** The clip goes on to the post screen: the camera is let go and a recorded clip kept as a draft. */
    suspend fun prepareUpload() {
        closeCamera()
        if (uploadSource == "camera-upload") selectedVideoPath?.let { KoinJavaComponent.get<DraftRepository>(DraftRepository::class.java).save(it) }
    }

    suspend fun observeSettings() {
        KoinJavaComponent.get<SettingsRepository>(SettingsRepository::class.java).maxDuration().collect { maxRecordDuration = it }
    }

    /** The time recorded shows as "N sec" and on the progress bar while a recording runs. */
    suspend fun observeRecording() {
        recordedMs.collect { ms ->
            view?.findViewById<TextView>(R.id.duration_text)?.apply {
                text = "${ms / 1000} sec"
                visibility = if (ms > 0) View.VISIBLE else View.GONE
            }
            view?.findViewById<ProgressBar>(R.id.record_progress)?.apply { max = maxRecordDuration.toInt(); progress = ms.toInt() }
        }
    }

    suspend fun observeEvents() = coroutineScope { CreatorEventsJob(this@BaseCreatorFragment, null).invoke(this) }

    companion object {
        var cameraFacing = CameraFacing.BACK
    }
}
