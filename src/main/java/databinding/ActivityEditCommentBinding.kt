/*
 * Views of res.R.layout.activity_edit_comment.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import base.RemoteImageView
import res.R

/**
 * Looks up the edit-comment screen's views by id once, when the binding is built from an inflated
 * layout, and exposes them as fields with that layout as the root.
 */
class ActivityEditCommentBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * This field has no !!, so it is left null, not an error, when the inflated layout has no
     * toolbar_container.
     */
    val toolbarContainer: ConstraintLayout? = rootView.findViewById(R.id.toolbar_container)
    /**
     * Each !! lookup throws a NullPointerException during construction if its id is missing, so
     * dropping one of these views from the layout fails at inflation.
     */
    val backButton: ImageView = rootView.findViewById<ImageView>(R.id.back_button)!!
    val profileImage: RemoteImageView = rootView.findViewById<RemoteImageView>(R.id.profile_image)!!
    val commentInput: EditText = rootView.findViewById<EditText>(R.id.comment_input)!!
    val saveButton: TextView = rootView.findViewById<TextView>(R.id.save_button)!!

    override fun getRoot(): View = rootView

    /** Releases the binding (it holds no variables or listeners). */
    fun unbind() {}

    companion object {
        /**
         * Inflates with no parent and without attaching, so the caller sets the returned root as
         * content.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityEditCommentBinding(inflater.inflate(R.layout.activity_edit_comment, null, false))
    }
}
