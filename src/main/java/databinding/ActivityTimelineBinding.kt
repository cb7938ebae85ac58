/*
 * Views of res.R.layout.activity_timeline.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Binds the timeline screen's header views and its fragment container by id, once, when the
 * binding is constructed.
 */
class ActivityTimelineBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * headerBar, headerAction and closeButton are nullable and left null when the inflated layout
     * lacks their ids. Only backButton and fragmentContainer are required, and these throw through
     * !! if missing.
     */
    val headerBar: LinearLayout? = rootView.findViewById(R.id.header_bar)
    val headerAction: ImageView? = rootView.findViewById(R.id.header_action)
    val backButton: ImageView = rootView.findViewById<ImageView>(R.id.back_button)!!
    val closeButton: ImageView? = rootView.findViewById(R.id.close_button)
    val fragmentContainer: FrameLayout = rootView.findViewById<FrameLayout>(R.id.fragment_container)!!

    override fun getRoot(): View = rootView

    /** Releases the binding (it holds no variables or listeners). */
    fun unbind() {}

    companion object {
        /**
         * With no parent, the root has no layout params until the caller sets it as content.
         */
        fun inflate(inflater: LayoutInflater) = ActivityTimelineBinding(inflater.inflate(R.layout.activity_timeline, null, false))
    }
}
