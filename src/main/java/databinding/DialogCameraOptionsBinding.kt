/*
 * Views of res.R.layout.dialog_camera_options (the square camera screen's timer and filter sheet).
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
 * Binds the square camera screen's options sheet. Its filter list and title, and its timer rows,
 * are found by id once, when the binding is built. Each timer row is an option view paired with a
 * check view.
 */
class DialogCameraOptionsBinding private constructor(private val rootView: View) : ViewBinding {
    val cancelButton: View = rootView.findViewById<View>(R.id.cancel_button)!!
    val doneButton: View = rootView.findViewById<View>(R.id.done_button)!!
    /**
     * Only the RecyclerView is bound; its adapter is for the caller to set.
     */
    val filterList: RecyclerView = rootView.findViewById<RecyclerView>(R.id.filter_list)!!
    val dialogTitle: TextView = rootView.findViewById<TextView>(R.id.dialog_title)!!
    val timerLayout: View = rootView.findViewById<View>(R.id.timer_layout)!!
    /**
     * Each check view matches the option view with the same id suffix (off, 2, 4, 9). All of these
     * are typed as plain View, so the fields expose only visibility and click handling.
     */
    val timerCheckOff: View = rootView.findViewById<View>(R.id.timer_check_off)!!
    val timerCheck2: View = rootView.findViewById<View>(R.id.timer_check_2)!!
    val timerCheck4: View = rootView.findViewById<View>(R.id.timer_check_4)!!
    val timerCheck9: View = rootView.findViewById<View>(R.id.timer_check_9)!!
    val timerOptionOff: View = rootView.findViewById<View>(R.id.timer_option_off)!!
    val timerOption2: View = rootView.findViewById<View>(R.id.timer_option_2)!!
    val timerOption4: View = rootView.findViewById<View>(R.id.timer_option_4)!!
    val timerOption9: View = rootView.findViewById<View>(R.id.timer_option_9)!!

    override fun getRoot(): View = rootView

    /** Releases the binding (it holds no variables or listeners). */
    fun unbind() {}

    companion object {
        /**
         * The defaults inflate detached, with no parent. If attachToParent is true, the inflater
         * returns the parent, and that parent becomes the root.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            DialogCameraOptionsBinding(inflater.inflate(R.layout.dialog_camera_options, parent, attachToParent))
    }
}
