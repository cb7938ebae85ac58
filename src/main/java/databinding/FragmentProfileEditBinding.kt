/*
 * Views of res.R.layout.fragment_profile_edit.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import res.R
import util.UrlImageView

/**
 * Binds the profile edit form: the profile image and its upload view, name, username and bio
 * inputs each with a count text, username progress, valid and error views, a keyboard view, a
 * progress view and a save text. The field names differ from the ids they look up, so tracing a
 * field to the layout means reading the id in its lookup.
 */
class FragmentProfileEditBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * clParent is the root itself, the same object that getRoot returns.
     */
    val clParent: View = rootView
    /**
     * ivUserImage reads the id profile_image, and that view must be a UrlImageView.
     */
    val ivUserImage: UrlImageView = rootView.findViewById<UrlImageView>(R.id.profile_image)!!
    val clProfileUpload: View = rootView.findViewById<View>(R.id.profile_upload)!!
    val edtName: EditText = rootView.findViewById<EditText>(R.id.name_input)!!
    val tvTextCount: TextView = rootView.findViewById<TextView>(R.id.name_count)!!
    val edtUserName: EditText = rootView.findViewById<EditText>(R.id.user_name_input)!!
    val tvUserNameCount: TextView = rootView.findViewById<TextView>(R.id.user_name_count)!!
    /**
     * The username progress, valid and error-layout views are plain View fields, so callers only
     * toggle their visibility.
     */
    val pbUserNameProgress: View = rootView.findViewById<View>(R.id.user_name_progress)!!
    val ivValidUsername: View = rootView.findViewById<View>(R.id.user_name_valid)!!
    val ctlErrorLayout: View = rootView.findViewById<View>(R.id.user_name_error_layout)!!
    val tvInvalidUsername: TextView = rootView.findViewById<TextView>(R.id.user_name_error)!!
    val edtBio: EditText = rootView.findViewById<EditText>(R.id.bio_input)!!
    val tvBioCount: TextView = rootView.findViewById<TextView>(R.id.bio_count)!!
    val ivKeyboardDote: View = rootView.findViewById<View>(R.id.keyboard_button)!!
    val pbProfileEdit: View = rootView.findViewById<View>(R.id.progress)!!
    /**
     * rvSave reads the id save_button and is a TextView.
     */
    val rvSave: TextView = rootView.findViewById<TextView>(R.id.save_button)!!

    override fun getRoot(): View = rootView

    fun unbind() {}

    companion object {
        /**
         * With attachToParent true, the returned root is the parent, and so clParent is the parent
         * too.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentProfileEditBinding(inflater.inflate(R.layout.fragment_profile_edit, parent, attachToParent))
    }
}
