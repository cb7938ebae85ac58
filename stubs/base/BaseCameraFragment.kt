// Stand-in for the camera layer's base fragment of the square camera screen (CreatorFragment): it runs the
// stand-in camera (cameracore.StandInCamera), no device camera. The preview shows the camera's generated frame;
// opening the camera tells the CameraListener; a recording goes to a new file in the app's cache.
package base

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import camera.RecordingTimer
import cameracore.CameraFacing
import cameracore.StandInCamera
import filter.FilterType
import listener.CameraListener
import java.io.File

open class BaseCameraFragment : Fragment() {
    var cameraController: StandInCamera? = null
    var selectedFilterIndex = -1
    var maxDuration = 60_000L
    var tickInterval = 100L
    var recordingTimer: RecordingTimer? = null
    /** Where the content came from: "camera-upload" or "gallery-upload". */
    var uploadSource: String? = null
    var outputPath: String? = null
    /** What the trimmer is given next to the video (TrimmerPrepareJob fills it). */
    val trimmingExtras = Bundle()
    private var listener: CameraListener? = null
    private var preview: ImageView? = null

    fun setCameraListener(listener: CameraListener) {
        this.listener = listener
    }

    fun initCamera() {
        cameraController = StandInCamera(cameraFacing)
    }

    fun startPreview(view: ImageView?) {
        preview = view
        openCamera(true)
    }

    /** Opens the camera on the current facing; with showPreview its frame is drawn into the preview. */
    fun openCamera(showPreview: Boolean) {
        val camera = cameraController ?: return
        camera.open(cameraFacing)
        if (showPreview) preview?.setImageBitmap(camera.previewFrame())
        listener?.onCameraReady()
    }

    fun closeCamera() {
        cameraController?.close()
    }

    fun canRecord() = cameraController?.isOpen == true

    fun createOutputPath(context: Context): String = File(context.cacheDir, "VID_${System.currentTimeMillis()}.mp4").path

    /** The first type is shown in the preview; the second is recorded (the camera records what it shows). */
    fun applyFilter(preview: FilterType, recorded: FilterType) {
        cameraController?.filter = recorded
        cameraController?.let { this.preview?.setImageBitmap(it.previewFrame()) }
    }

    companion object {
        var cameraFacing = CameraFacing.BACK
    }
}
