/*
 * Views of res.R.layout.dialog_camera_options as the vertical camera screen's timer and speed sheet (its list
 * shows the speeds).
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Binds the same dialog_camera_options layout that DialogCameraOptionsBinding binds, but under
 * other field names, for the vertical camera screen. Both bindings look up the same ids, so a
 * change to that layout's ids affects both of them.
 */
class DialogOptionBinding private constructor(private val rootView: View) : ViewBinding {
    val cancelButton: View = rootView.findViewById<View>(R.id.cancel_button)!!
    /**
     * confirmButton is the view with id done_button.
     */
    val confirmButton: View = rootView.findViewById<View>(R.id.done_button)!!
    /**
     * speedList is the same RecyclerView as the filter list, at id filter_list; only its adapter
     * differs.
     */
    val speedList: RecyclerView = rootView.findViewById<RecyclerView>(R.id.filter_list)!!
    val titleText: TextView = rootView.findViewById<TextView>(R.id.dialog_title)!!
    val timerOptions: View = rootView.findViewById<View>(R.id.timer_layout)!!
    val timerOffOption: View = rootView.findViewById<View>(R.id.timer_option_off)!!
    /**
     * The Short, Medium and Long fields map to the ids ending in _2, _4 and _9, in that order. The
     * checks below map the same way.
     */
    val timerShortOption: View = rootView.findViewById<View>(R.id.timer_option_2)!!
    val timerMediumOption: View = rootView.findViewById<View>(R.id.timer_option_4)!!
    val timerLongOption: View = rootView.findViewById<View>(R.id.timer_option_9)!!
    val timerOffCheck: View = rootView.findViewById<View>(R.id.timer_check_off)!!
    val timerShortCheck: View = rootView.findViewById<View>(R.id.timer_check_2)!!
    val timerMediumCheck: View = rootView.findViewById<View>(R.id.timer_check_4)!!
    val timerLongCheck: View = rootView.findViewById<View>(R.id.timer_check_9)!!

    override fun getRoot(): View = rootView

    /** Releases the binding (it holds no variables or listeners). */
    fun unbind() {}

    companion object {
        /**
         * The defaults inflate with no parent and without attaching, so the inflated layout is the
         * root.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            DialogOptionBinding(inflater.inflate(R.layout.dialog_camera_options, parent, attachToParent))
    }
}
