/*
 * Views of res.R.layout.dialog_option (the vertical camera screen's timer and speed sheet).
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import res.R

class DialogOptionBinding private constructor(private val rootView: View) : ViewBinding {
    val cancelButton: View = rootView.findViewById<View>(R.id.cancel_button)!!
    val confirmButton: View = rootView.findViewById<View>(R.id.confirm_button)!!
    val speedList: RecyclerView = rootView.findViewById<RecyclerView>(R.id.speed_list)!!
    val titleText: TextView = rootView.findViewById<TextView>(R.id.title_text)!!
    val timerOptions: View = rootView.findViewById<View>(R.id.timer_options)!!
    val timerOffOption: View = rootView.findViewById<View>(R.id.timer_off_option)!!
    val timerShortOption: View = rootView.findViewById<View>(R.id.timer_short_option)!!
    val timerMediumOption: View = rootView.findViewById<View>(R.id.timer_medium_option)!!
    val timerLongOption: View = rootView.findViewById<View>(R.id.timer_long_option)!!
    val timerOffCheck: View = rootView.findViewById<View>(R.id.timer_off_check)!!
    val timerShortCheck: View = rootView.findViewById<View>(R.id.timer_short_check)!!
    val timerMediumCheck: View = rootView.findViewById<View>(R.id.timer_medium_check)!!
    val timerLongCheck: View = rootView.findViewById<View>(R.id.timer_long_check)!!

    override fun getRoot(): View = rootView

    /** Releases the binding (it holds no variables or listeners). */
    fun unbind() {}

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            DialogOptionBinding(inflater.inflate(R.layout.dialog_option, parent, attachToParent))
    }
}
