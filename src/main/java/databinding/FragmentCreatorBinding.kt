/*
 * Views of res.R.layout.fragment_creator (the square camera screen).
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.miriria.creator.utils.TimeDownView
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Binds the square camera screen: the photo and video tabs with their indicators, the record and
 * capture buttons with a progress bar, the flash toggle, a timer text and a TimeDownView
 * countdown, a preview image, and buttons for timer, switch camera, filter, gallery and close.
 * Each view is found by id with !!, so a missing id fails while the binding is built.
 */
class FragmentCreatorBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Each tab has its own indicator view; both are plain View fields, so callers can set only
     * visibility, state and clicks.
     */
    val photoIndicator: View = rootView.findViewById<View>(R.id.photo_indicator)!!
    val photoTab: View = rootView.findViewById<View>(R.id.photo_tab)!!
    val videoIndicator: View = rootView.findViewById<View>(R.id.video_indicator)!!
    val videoTab: View = rootView.findViewById<View>(R.id.video_tab)!!
    val recordButton: View = rootView.findViewById<View>(R.id.record_button)!!
    val musicTitle: TextView = rootView.findViewById<TextView>(R.id.music_title)!!
    val captureButton: View = rootView.findViewById<View>(R.id.capture_button)!!
    val recordProgress: ProgressBar = rootView.findViewById<ProgressBar>(R.id.record_progress)!!
    /**
     * A CompoundButton, so callers read and set its checked state rather than only its clicks.
     */
    val flashToggle: CompoundButton = rootView.findViewById<CompoundButton>(R.id.flash_toggle)!!
    val controlsLayout: View = rootView.findViewById<View>(R.id.controls_layout)!!
    val optionsLayout: View = rootView.findViewById<View>(R.id.options_layout)!!
    val bottomBar: View = rootView.findViewById<View>(R.id.bottom_bar)!!
    val timerText: TextView = rootView.findViewById<TextView>(R.id.timer_text)!!
    /**
     * The view at countdown_view must be a TimeDownView, or the cast added by the type argument
     * throws ClassCastException.
     */
    val countdownView: TimeDownView = rootView.findViewById<TimeDownView>(R.id.countdown_view)!!
    /**
     * The preview is bound as an ImageView, so the view at camera_preview must be one.
     */
    val cameraPreview: ImageView = rootView.findViewById<ImageView>(R.id.camera_preview)!!
    val timerButton: View = rootView.findViewById<View>(R.id.timer_button)!!
    val switchCameraButton: View = rootView.findViewById<View>(R.id.switch_camera_button)!!
    val filterButton: View = rootView.findViewById<View>(R.id.filter_button)!!
    val galleryButton: View = rootView.findViewById<View>(R.id.gallery_button)!!
    val closeButton: View = rootView.findViewById<View>(R.id.close_button)!!

    override fun getRoot(): View = rootView

    /** Releases the binding (it holds no variables or listeners). */
    fun unbind() {}

    companion object {
        /**
         * By default it inflates detached with no parent. With attachToParent true, the parent
         * becomes the root.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            FragmentCreatorBinding(inflater.inflate(R.layout.fragment_creator, parent, attachToParent))
    }
}
