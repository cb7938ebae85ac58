/*
 * Views of res.R.layout.vertical_creator (the vertical camera screen).
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import base.RemoteImageView
import com.miriria.creator.utils.TimeDownView
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Binds the vertical camera screen. inflate inflates res.R.layout.vertical_creator, and the
 * private constructor resolves twenty-two views by id in one pass, each forced with !!, so the
 * layout must contain every id or construction throws NullPointerException. Several controls, such
 * as the record, speed and timer buttons, are typed only as View. Callers can set listeners and
 * visibility on them directly but need a cast for anything more specific.
 */
class VerticalCreatorBinding private constructor(private val rootView: View) : ViewBinding {
    val recordButton: View = rootView.findViewById<View>(R.id.record_button)!!
    val flashButton: ImageView = rootView.findViewById<ImageView>(R.id.flash_button)!!
    val flipCameraButton: View = rootView.findViewById<View>(R.id.flip_camera_button)!!
    val speedButton: View = rootView.findViewById<View>(R.id.speed_button)!!
    val timerButton: View = rootView.findViewById<View>(R.id.timer_button)!!
    val galleryButton: View = rootView.findViewById<View>(R.id.gallery_button)!!
    val soundThumbnail: RemoteImageView = rootView.findViewById<RemoteImageView>(R.id.sound_thumbnail)!!
    val soundLabel: TextView = rootView.findViewById<TextView>(R.id.sound_label)!!
    val closeButton: View = rootView.findViewById<View>(R.id.close_button)!!
    val optionsToggleButton: ImageView = rootView.findViewById<ImageView>(R.id.options_toggle_button)!!
    val videoTab: View = rootView.findViewById<View>(R.id.video_tab)!!
    val photoTab: View = rootView.findViewById<View>(R.id.photo_tab)!!
    /**
     * The indicators are separate views from the tabs. The binding only holds them and switches
     * neither.
     */
    val videoIndicator: View = rootView.findViewById<View>(R.id.video_indicator)!!
    val photoIndicator: View = rootView.findViewById<View>(R.id.photo_indicator)!!
    val timeDownView: TimeDownView = rootView.findViewById<TimeDownView>(R.id.time_down_view)!!
    val controlsGroup: View = rootView.findViewById<View>(R.id.controls_group)!!
    val bottomBar: View = rootView.findViewById<View>(R.id.bottom_bar)!!
    val cameraPreview: ImageView = rootView.findViewById<ImageView>(R.id.camera_preview)!!
    val durationText: TextView = rootView.findViewById<TextView>(R.id.duration_text)!!
    val recordProgress: ProgressBar = rootView.findViewById<ProgressBar>(R.id.record_progress)!!
    val optionsPanel: View = rootView.findViewById<View>(R.id.options_panel)!!
    val recordingHiddenControls: View = rootView.findViewById<View>(R.id.recording_hidden_controls)!!

    override fun getRoot(): View = rootView

    /** Releases the binding (it holds no variables or listeners). */
    fun unbind() {}

    companion object {
        /**
         * Both parameters have defaults, so inflate(inflater) inflates with no parent and
         * unattached. Passing attachToParent true makes LayoutInflater return parent, and every
         * lookup then searches the parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            VerticalCreatorBinding(inflater.inflate(R.layout.vertical_creator, parent, attachToParent))
    }
}
